/*
 * Turns C header files that hold font byte arrays into font resource files, for a single file or
 * for every .h file in a directory. The string overload resolves the paths, and the file overload
 * pads the name, builds a header with a name plus height and width bytes, parses the first array
 * and writes a fixed 16384-byte buffer. Nothing is produced while the c flag is set.
 */
package com.c256.foenix;

import com.dst.util.string.DRStringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class FontPackager extends FXRFType
{
	private CommandLineArguments arguments = null;
	
	public FontPackager(CommandLineArguments arguments)
	{
		this.arguments = arguments;
	}

    public static void main( String[] args )
    {
    	// f, o and n each take one value; c is a flag with no value.
    	CommandLineArguments arguments = new CommandLineArguments(args, new String[] { "1f","1o", "0c", "1n" });
    	
    	FontPackager packager = new FontPackager(arguments);
    	packager.execute();
    }
    
    private void execute()
    {
    	if(arguments != null)
    	{
    		if((arguments.defined("o") || arguments.defined("output")))
    		{
    			generateFonts(	arguments.value(new String[] {"f", "file"}), 
    							arguments.value(new String[] {"o", "output"}),
    							arguments.value(new String[] {"n", "name"}),
    							arguments.enabled("c"));
    		}
    	}
    }
    
    private void generateFonts(String inputName, String outputName, String name, boolean generateC)
    {
    	File finput = new File(inputName);
    	
    	/* See if a directory or a single target file */
    	if(finput.isDirectory())
    	{
        	File foutput = new File(outputName);
        	
        	if(foutput.isDirectory())
        	{		
				File [] files = finput.listFiles(new FileFilter()
				{
					@Override
					public boolean accept(File pathname)
					{
						return pathname.getName().toLowerCase().endsWith(".h");
					}			
				});

			    for(File fi : files) 
			    {
		    		try
					{		    			
			    		// The output name is the lowercased input name with ".h" replaced by
			    		// ".fon". A null name makes each file derive its own, and a failure on one
			    		// file is printed before the loop moves on.
			    		File fo = new File(foutput.getCanonicalPath() + File.separator + fi.getName().toLowerCase().replace(".h", ".fon"));
			    		
						generateFonts(fi, fo, null, generateC);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
			    }					
        	}
    	}
    	else
    	{
    		generateFonts(finput, new File(outputName), name, generateC);
    	}
    }
    
    private void generateFonts(File finput, File foutput, String name, boolean generateC)
    {
    	if(name == null)
    	{
    		name = finput.getName().toLowerCase().replace(".h", "");
    	}
    	
    	// Names over 16 characters are cut to 15 and then padded with spaces to exactly 16, so a
    	// 7-character name gets 9 spaces and a 20-character one keeps 15 and gets 1.
    	if(name.length() > 16)
    	{
    		name = name.substring(0, 15).toUpperCase();
    	}
    	
    	name = name + "                ".substring(0, 16 - name.length());
    	name = name.toUpperCase();
    	
		if(generateC == false)
		{
			int pos;
			
			/* Setup the Font header */
			ByteBuffer fontData = ByteBuffer.allocate(16384);
			pos = createResourceHeader(fontData, FXRFType.ResourceType.FX_FONT);
			
			/* Set flag */
			fontData.put(pos - 1, (byte) ' ');
			
			/* Store Name */
			fontData.put(name.getBytes());

			/* Will be used later for indicating the height and width */
			fontData.put((byte) 0x00);
			int heightPos = fontData.position() - 1;
			fontData.put((byte) 0x00);
			int widthPos = fontData.position() - 1;
			
			// From offset 0 the header fills bytes 0 to 9, the flag replaces byte 9, the name
			// fills 10 to 25, height is byte 26 and width byte 27, so glyph data starts at 28.
			pos = widthPos + 1;
			
			/* Parse the per char font data */
			String headerData = DRStringUtil.readFileToString(finput);
			if((headerData != null) && (headerData.length() > 0))
			{
				/* Make sure its valid */
				if(headerData.indexOf("};") > -1)
				{
					// Marking each "};" lets the split yield one chunk per array declaration.
					headerData = headerData.replace("};", "}%END%");
									
					/* Pull each character out of the input */
					String[] lines = headerData.split("%END%");
					
					System.out.println(headerData);
					
					/* Grab the data part */
					for(String line : lines)
					{
						line = line.trim();
						
						int posEquals = line.indexOf("=");
						int startData = line.indexOf("{");
						int endData = line.lastIndexOf("}");						
						// Keeps the text from "=" through the chunk's last "}", which is then
						// narrowed to what lies between the outer braces.
						String tdata = line.substring(posEquals, endData + 1);
						
						System.out.println(tdata);
						
						/* Create Adjusted temporary string of character font data */
						startData = tdata.indexOf("{");
						endData = tdata.lastIndexOf("}");
						tdata = tdata.substring(startData + 1, endData);
						tdata = tdata.replace(" ", "");
						tdata = tdata.replace("\t", "");
						tdata = tdata.trim();
						
						System.out.println(tdata);
						
						String fdata = "";
						// Spaces and tabs are already gone, so each line's "//" comment is cut off
						// and the lines are joined into one comma-separated list.
						String[] tdataLines = tdata.split("\n");
						for(String tline : tdataLines)
						{
							System.out.println("D>" + tline);
							if(tline.contains("//"))
							{
								tline = tline.substring(0, tline.indexOf("//"));
							}
							System.out.println("C>" + tline);
							fdata += tline;
						}
						System.out.println("fdata>" + fdata);
						
						int i = 0;
						
						/* First two bytes are the height and width, the rest is glyph data */
						String[] fbytes = fdata.split(",");
						for(String fbyte : fbytes)
						{
							// Values are hex with an optional 0x; those above 0x7F wrap in the
							// cast but keep their bits, so 0xFF is stored as byte 0xFF.
							byte b = (byte) Integer.parseInt(fbyte.replace("0x", ""), 16);
							
							switch (i)
							{
								case 0:
									fontData.put(heightPos, b);
									break;
								case 1:
									fontData.put(widthPos, b);
									// The absolute puts for height and width leave the position
									// alone; this anchors glyph bytes at 28, and more than 16356
									// of them overflow the buffer.
									fontData.position(pos);
									break;
								default:
									fontData.put(b);
							}
							
							++i;
						}
						
						/* Write destination to disk as file */
						if(posEquals > -1)
						{
							try
							{
								FileOutputStream fout = new FileOutputStream(foutput);
								if(fout != null)
								{
									try
									{
										try
										{
											// The whole 16384-byte array is written, so the space
											// after the glyphs is zero-filled.
											fout.write(fontData.array());
										}
										finally
										{
											fout.flush();
											fout.close();
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
							}
							
							// Returning here means only the first array declaration in the file
							// reaches the output.
							return;
						}
					}
				}
			}			
		}
    }
}
