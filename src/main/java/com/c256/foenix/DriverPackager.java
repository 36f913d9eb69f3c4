package com.c256.foenix;

import com.dst.util.string.DRStringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds an FXRF driver resource. It holds the resource header, then the 97-byte driver
 * description and the code, located through symbols in the map file beside the binary.
 */
public class DriverPackager extends FXRFType
{
	private static final String	CONST_SRC_EXT 			= ".bin";
	private static final String	CONST_RES_EXT 			= ".drv";
	private static final String CONST_DRV_DATA_HEADER	= "~~DRIVER_DESC";
	private static final String CONST_DRV_CODE_HEADER	= "_BEG_DRVCODE";
	
	private CommandLineArguments arguments = null;
	
	/***
	 * Application Constructor.
	 * 
	 * @param arguments	The application argument type
	 */
	public DriverPackager(CommandLineArguments arguments)
	{
		this.arguments = arguments;
	}

	/***
	 * Application Entry point.
	 * 
	 * @param args	The arguments list to the application 
	 */
    public static void main( String[] args )
    {
	    	CommandLineArguments arguments = new CommandLineArguments(args, new String[] { "1f","1o", "1a" });
	    	
	    	DriverPackager packager = new DriverPackager(arguments);
	    	packager.execute();
    }
    
    /***
     * Take the arguments, verify they are present, and start executing.
     * 
     */
    private void execute()
    {
    	/* Make sure we have valid arguments */
    	if(arguments != null)
    	{
    		if((arguments.defined("o") || arguments.defined("output")))
    		{
		    	/* Generate the Driver */
		    	generateDriver(	arguments.value(new String[] {"f", "file"}), 
		    					arguments.value(new String[] {"o", "output"}),
		    					arguments.value(new String[] {"a", "address"}));	
    		}
    	}
    }
    
    /***
     * Generate Driver resource file.
     * 
     * @param inputName		Driver source filename
     * @param outputName	The driver output filename
     * @param address		The address of the driver (ignored, addresses come from the map file)
     */
    private void generateDriver(String inputName, String outputName, String address)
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
						return pathname.getName().toLowerCase().endsWith(CONST_SRC_EXT);
					}			
				});

			    for(File fi : files) 
			    {
		    		try
					{		    			
			    		File fo = new File(foutput.getCanonicalPath() + File.separator + fi.getName().toLowerCase().replace(CONST_SRC_EXT, CONST_RES_EXT));
			    		
			    		// Directory mode parses the address as plain hex, while single-file mode
			    		// strips "0x" first. The -a option must be present, or parsing a null
			    		// address throws.
			    		generateDriver(fi, fo, Integer.parseInt(address, 16));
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
    		generateDriver(finput, new File(outputName), Integer.parseInt(address.replace("0x", ""), 16));
    	}
    	    	
    }
    
    /***
     * Generate Driver resource file.
     * 
     * @param finput		Driver source file
     * @param foutput		The driver destination file
     * @param address		The address of the driver (ignored, addresses come from the map file)
     */
    private String generateDriver(File finput, File foutput, int address)
    {
    	/* Make sure we have valid to and from files */
    	if((finput != null) && (foutput != null))
    	{
    		// Sized to the input length. The 9-byte header plus 97 plus (length minus code
    		// address) must fit, or put throws and the exception is caught below. For example, a
    		// 4096-byte file with code at 0x100 needs 9 + 97 + 3840 = 3946 bytes.
    		ByteBuffer driverData = ByteBuffer.allocate((int) finput.length());
    		driverData.order(ByteOrder.LITTLE_ENDIAN);
    		
    		/* Generate header */
    		int pos = this.createResourceHeader(driverData, FXRFType.ResourceType.FX_DRIVER);

    		/* Set flag */
    		driverData.put(pos - 1, (byte) 'a');
    		
    		/* Now we have to parse the map file for the location of the driver data */
    		try
    		{
	    		String mapFileName = this.getMapFileName(finput);
	    		
	    		System.out.println("map:" + mapFileName);
	    		
	    		// Both addresses stay 0 when the map file or the symbol is missing, and copying
	    		// then starts at offset 0.
	    		int drvHeaderDataAddr = this.getDriverHeaderDataAddress(mapFileName);
	    		int drvHeaderCodeAddr = this.getDriverHeaderCodeAddress(mapFileName);

	    		System.out.println("data address:" + Integer.toHexString(drvHeaderDataAddr));
	    		System.out.println("code address:" + Integer.toHexString(drvHeaderCodeAddr));
	    		
	    		/* Open up the binary file for input */
    			FileInputStream fin = new FileInputStream(finput);
    			if(fin != null)
    			{
    				/* Read entire file into memory */
    				byte[] buffer = new byte[(int) finput.length()];
    				if(buffer != null)
    				{
    					int read = fin.read(buffer);
	        			if(read > 0)
	        			{
	        				// Map addresses are used directly as indexes into the file. An address
	        				// at or past the length throws here, before anything is written.
	        				System.out.println("code byte:" + Integer.toHexString(buffer[drvHeaderCodeAddr]));
	        				System.out.println("data byte:" + Integer.toHexString(buffer[drvHeaderDataAddr]));

	        				
	        				System.out.println(" HEADER ");
	        				int the16 = 0;        				
	        				int dhStart = drvHeaderDataAddr;
	        				/* The driver description header is 97 bytes long */
	        				int dhEnd = dhStart + 97;
	        				for(int i = dhStart ; i < dhEnd; i++)
	        				{
	        					driverData.put((byte) (buffer[i] & 0xFF));
	        					System.out.print(DRStringUtil.pad(Integer.toHexString(buffer[i] & 0xFF).toUpperCase(), '0', 2));
	        					System.out.print(" ");
	        					// The hex dump prints 16 bytes per line.
	        					if(++the16 > 15)
	        					{
	        						System.out.println();
	        						the16 = 0;
	        					}
	        				}
	        				System.out.println();
	        				System.out.println(" SEGMENT ");

	            			the16 = 0;
	            			dhStart = drvHeaderCodeAddr;
	            			// The code segment runs from the code address to the end of the file.
	            			for(int i = dhStart ; i < buffer.length; i++)
	            			{
	            				driverData.put((byte) (buffer[i] & 0xFF));
	            				System.out.print(DRStringUtil.pad(Integer.toHexString(buffer[i] & 0xFF).toUpperCase(), '0', 2));
	            				System.out.print(" ");
	            				
	        					if(++the16 > 15)
	        					{
	        						System.out.println();
	        						the16 = 0;
	        					}
	            			}
	            					        			
	        			}        					
    				}

       				// writeResource writes only up to the buffer position, so the unfilled tail is
       				// dropped.
       				this.writeResource(foutput, driverData);
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	
    	return null;
    }
    
    /* 
     * Get the map for the binary file. 
     * 
     * @param bin The <code>File</code> pointer to the binary file
     */
    String getMapFileName(File bin)
    {
    	String mapName = "";
    	
    	try
		{
			// The map shares the binary's base name: the last 4 characters are cut and ".map" or
			// ".MAP" is appended. Only a lower-case "bin" ending gives ".map".
			if(bin.getCanonicalPath().endsWith("bin"))
				mapName = bin.getCanonicalPath().substring(0, bin.getCanonicalPath().length() - 4) + ".map";
    		else if(bin.getCanonicalPath().endsWith("BIN"))
    			mapName = bin.getCanonicalPath().substring(0, bin.getCanonicalPath().length() - 4) + ".MAP";
			else
				mapName = bin.getCanonicalPath().substring(0, bin.getCanonicalPath().length() - 4) + ".MAP";
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    	
    	return mapName;
    }
    
    /***
     * Get the address in the binary file for the DRIVER_DESC header.
     * 
     * @param mapName	The filename of the binary map file
     * @return <code>int</code> Address of the data header.
     */
    private int getDriverHeaderDataAddress(String mapName)
    {
    	int address = 0;
    	
    	/* Read entire MAP file into string */
    	File mapFile = new File(mapName);
		if(mapFile.exists())
    	{
			String map = DRStringUtil.readFileToString(mapFile);
			if(map != null)
			{
				// Lines split on '\n'. The '\r' of CRLF lines is stripped below.
				String[] lines = map.split("\n");
				if(lines != null)
				{
					for(String line : lines)
					{
						if(line.contains(CONST_DRV_DATA_HEADER))
						{
							// Whatever precedes the symbol on the line must be a hex address, with
							// tabs, CR and "0x" removed. For example, "0x00001A40\t~~DRIVER_DESC"
							// gives 0x1A40. Any other text there makes parseInt throw.
							String sub = line.substring(0, line.indexOf(CONST_DRV_DATA_HEADER));
							sub = sub.replace("\r", ""); sub = sub.replace("\t", ""); sub = sub.replace("0x", "");
							
							address = Integer.parseInt(sub.trim(), 16);
							
							// The first matching line wins.
							break;
						}
					}
				}
			}
    	}
		
		return address;
    }
    
    /***
     * Get the address of the driver code, a part of the driver binary.
     * 
     * @param mapName	The filename of the binary map file
     * @return <code>int</code> Address of the driver code.
     */
    private int getDriverHeaderCodeAddress(String mapName)
    {
    	int address = 0;
    	
    	/* Read entire MAP file into string */
    	File mapFile = new File(mapName);
		if(mapFile.exists())
    	{
			String map = DRStringUtil.readFileToString(mapFile);
			if(map != null)
			{
				String[] lines = map.split("\n");
				if(lines != null)
				{
					for(String line : lines)
					{
						if(line.contains(CONST_DRV_CODE_HEADER))
						{
							// Same parsing as the description lookup, keyed on the code symbol.
							String sub = line.substring(0, line.indexOf(CONST_DRV_CODE_HEADER));
							sub = sub.replace("\r", ""); sub = sub.replace("\t", ""); sub = sub.replace("0x", "");
							
							address = Integer.parseInt(sub.trim(), 16);
							
							break;
						}
					}
				}
			}
    	}
		
		return address;
    }
}
