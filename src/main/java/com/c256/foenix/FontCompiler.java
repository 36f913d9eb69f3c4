package com.c256.foenix;

import com.dst.util.string.DRStringUtil;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Compiles a C header of font arrays into a file with an "FXOF" header. With -c set, nothing is
 * produced.
 */
public class FontCompiler extends FXRFType
{
	/**
	 * This hides FXRFType's "FXRF" magic within this class, so createFontHeader writes "FXOF".
	 */
	private static final byte[]	magic = new byte[]{ 'F', 'X', 'O', 'F' };
		
	private CommandLineArguments arguments = null;
	
	public FontCompiler(CommandLineArguments arguments)
	{
		this.arguments = arguments;
	}

    public static void main( String[] args )
    {
    	CommandLineArguments arguments = new CommandLineArguments(args, new String[] { "1f","1o", "1c" });
    	
    	FontCompiler packager = new FontCompiler(arguments);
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
    							arguments.enabled("c"));
    		}
    	}
    }
    
    private void generateFonts(String input, String output, boolean generateC)
    {    	
		if(generateC == false)
		{
			// The 8 header bytes plus the source length is enough, because every stored byte comes
			// from at least one source character.
			ByteBuffer fontData = ByteBuffer.allocate(8 + (int) new File(input).length());
			
			/* Setup the Font header */
			createFontHeader(fontData);
			
			/* Parse the per char font data */
			String headerData = DRStringUtil.readFileToString(new File(input));
			if((headerData != null) && (headerData.length() > 0))
			{
				/* Pull each character out of the input */
				String[] lines = headerData.split(";");
				for(String line : lines)
				{
					line = line.trim();
					if((line.contains("#include") == false) && (line.contains("#pragma") == false))
					{
						line = line.replace("\n", "");
						// Splitting on '{' separates declarations, which contain '=' and are
						// skipped, from the initializer values.
						String[] arrays = line.split("\\{");

						/* Grab the data part */
						for(String array : arrays)
						{
							if(array.contains("=") == false)
							{
								while(array.contains("/*"))
								{
									int cs = array.indexOf("/*");
									int ce = array.indexOf("*/") + 2;
									
									array = array.substring(0, cs) + array.substring(ce);
									
									System.out.println("\t\t" + array);
								}
								
								System.out.println("\t\t" + array);
								
								/* Store each value of the array after the header */
								for(String value : array.replace("}", "").split(","))
								{
									if(value.trim().length() > 0)
										fontData.put((byte) Integer.parseInt(value.trim().replace("0x", ""), 16));
								}
							}	
						}	

					}
				}
				
				writeResource(new File(output), fontData);
			}			
		}
    }
    
    /***
     * Create the font headers, fill in with default values.
     * 
     * @param fontData	The buffer to store font header data to.
     * @return <code>int</code> the current position in the fontData ByteBuffer
     */
	private int createFontHeader(ByteBuffer fontData)
	{
		// The header is "FXOF", 1, 0, the font type and 0, which makes the 8 bytes reserved at
		// allocation.
		fontData.put(magic);
		fontData.put((byte) 0x01);
		fontData.put((byte) 0x0);
		fontData.put(FXRFType.ResourceType.FX_FONT);	
		fontData.put((byte) 0x0);
		
		return fontData.position();
	}
	
	
}
