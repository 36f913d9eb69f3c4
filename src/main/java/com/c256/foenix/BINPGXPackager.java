package com.c256.foenix;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps a raw binary as a PGX file: "PGX", version byte 1, the load address as a little-endian
 * 32-bit value, then the binary from that address onward.
 */
public class BINPGXPackager
{
	private CommandLineArguments arguments = null;
	
	/***
	 * Application Constructor.
	 * 
	 * @param arguments	The application argument type
	 */
	public BINPGXPackager(CommandLineArguments arguments)
	{
		this.arguments = arguments;
	}

	/**
	 * Application Entry point.
	 * 
	 * @param args	The arguments list to the application 
	 */
    public static void main( String[] args )
    {
    	// Each grammar entry is a one-value count followed by the name, so -b, -o and -a each take
    	// exactly one value.
    	CommandLineArguments arguments = new CommandLineArguments(args, new String[] { "1b","1o", "1a" });
    	
    	BINPGXPackager packager = new BINPGXPackager(arguments);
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
    		String binary = arguments.value(new String[] {"b", "binary"});
    		
    		/* Make sure we have an input file entered. */
    		if(binary != null)
    		{
		    	String outputName = null;
		    	if(arguments.defined("o") || arguments.defined("output"))
		    	{
		    		outputName = arguments.value(new String[] {"o", "output"});
		    	}
		    	else
		    	{
		    		// The default output name swaps ".bin" for ".pgx". This match is
		    		// case-sensitive.
		    		outputName = binary.replace(".bin", ".pgx");
		    	}
		    	
		    	/* Generate the PGX */
		    	generatePGX(binary, outputName, arguments.value(new String[] {"a", "address"}));	
    		}
    	}
    }
    
    /***
     * Generate PGX file.
     * 
     * @param inputName		Binary source filename
     * @param outputName	The PGX output filename
     * @param address		The load address in hex, also the offset of the code in the binary
     */
    private void generatePGX(String inputName, String outputName, String address)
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
						return pathname.getName().toLowerCase().endsWith(".bin");
					}			
				});

			    for(File fi : files) 
			    {
		    		try
					{		    			
			    		// The name is lower-cased before the swap, so a file like "GAME.BIN" still
			    		// gets a ".pgx" output.
			    		File fo = new File(foutput.getCanonicalPath() + File.separator + fi.getName().toLowerCase().replace(".bin", ".pgx"));
			    		
						generatePGX(fi, fo, address);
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
    		generatePGX(finput, new File(outputName), address);
    	}
    	    	
    }
    
    /***
     * Generate PGX file.
     * 
     * @param finput		Binary source file
     * @param foutput		The PGX destination file
     * @param address		The load address in hex, also the offset of the code in the binary
     */
    private void generatePGX(File finput, File foutput, String address)
    {
    	/* Make sure we have an address */
    	if(address != null)
    	{
    		/* Convert address to Int */
    		int addressPointer = Integer.parseInt(address, 16);
    		
    		/* Setup new destination storage for PGX file. */
    		int size = (int) finput.length() - addressPointer + 8;
    		// Size is the file length minus the skipped leading bytes plus the 8-byte header. For
    		// example, a 4096-byte file with address 200 (hex 0x200) gives 4096 - 512 + 8 = 3592
    		// bytes. The address is parsed as plain hex, so a "0x" prefix makes parseInt throw.
    		ByteBuffer buffer = ByteBuffer.allocate(size);
    			
    		/* Open up the binary file for input */
	        try
			{
				FileInputStream fin = new FileInputStream(finput);
				if(fin != null)
				{
					// Little-endian order puts the least significant byte of the address first.
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					
					buffer.put("PGX".getBytes());
					buffer.put((byte) 1);
					// The header is 3 + 1 + 4 = 8 bytes, which matches the +8 in the size above.
					buffer.putInt(addressPointer);
				
					try
					{
						try
						{
							byte[] temp = new byte[(int) finput.length()];
							fin.read(temp);
													
							// Bytes below the address are dropped, so the address is both the load
							// address and the code offset in the binary.
							buffer.put(temp, addressPointer, temp.length - addressPointer);
						}
						finally
						{
							fin.close();
						}
					}
					catch(Exception e)
					{
						
					}
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
			/* Write destination to disk as file */
			try
			{
				FileOutputStream fout = new FileOutputStream(foutput);
				if(fout != null)
				{
					try
					{
						try
						{
							// The whole backing array is written, which is exactly the size
							// computed above.
							fout.write(buffer.array());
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
    	}
    }
}
