/*
 * Shared base for resource packagers: it writes the common resource header into a caller's buffer
 * and later writes the filled buffer to a file. Callers put the header first, append their
 * payload, then call writeResource.
 */
package com.c256.foenix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class FXRFType
{
	public static final class ResourceType
	{
		public static final byte FX_STRING 	= (byte) 0x01;
		public static final byte FX_ICON 	= (byte) 0x04; 
		public static final byte FX_FONT 	= (byte) 0x05; 
		public static final byte FX_DRIVER 	= (byte) 0x40;
	};
	
	private static final byte[]	magic 			= new byte[]{ 'F', 'X', 'R', 'F' };
	private static final byte	CONST_FXRF_MAJOR= (byte) 0x01;
	private static final byte	CONST_FXRF_MINOR= (byte) 0x00;
	
	/**
	 * Puts 10 bytes: four magic bytes, the major and minor version, the type, then 0xFF and 0xFE.
	 * From an empty buffer it returns 10, and subclasses overwrite index pos - 1 with their own
	 * flag.
	 */
	protected int createResourceHeader(ByteBuffer resData, byte resourceType)
	{
		resData.put(magic);
		resData.put(CONST_FXRF_MAJOR);
		resData.put(CONST_FXRF_MINOR);
		resData.put(resourceType);
		resData.put((byte) 0xFF);	
		resData.put((byte) 0xFE);
		
		return resData.position();
	}
		
	protected int writeResource(File foutput, ByteBuffer data)
	{			
		int size = 0;
		
		try
		{
			FileOutputStream fout = new FileOutputStream(foutput);
			if(fout != null)
			{
				try
				{
					try
					{
						/* Determine if the data position has been advanced */
						if(data.position() < data.limit())
						{
	        				fout.write(data.array(), 0, data.position());
						}
						else
						{
	        				fout.write(data.array());
						}
						
						// The result is the backing array's length, and it stays 0 if opening or
						// writing the file throws.
						size = data.array().length;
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

		return size;
	}
}
