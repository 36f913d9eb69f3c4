package com.dst.util.string;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DRStringUtil
{
	/***
	 * Read a whole text file.
	 * 
	 * @param file	The file to read
	 * @return <code>String</code> the file's text (UTF-8), or null when it does not exist or can't be read
	 */
	public static String readFileToString(File file)
	{
		String text = null;
		
		// A missing file returns null without trying to read. A read failure also leaves null.
		if(file.exists())
		{
			try
			{
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return text;
	}
	
	/***
	 * Left pad a value to a width.
	 * 
	 * @param value		The value to pad
	 * @param padding	The character put in front of the value
	 * @param width		The width to pad to, a longer value is returned as it is
	 * @return <code>String</code> the padded value
	 */
	public static String pad(String value, char padding, int width)
	{
		StringBuilder padded = new StringBuilder();
		
		// This appends width minus length characters, for example pad("7", '0', 3) gives "007".
		// The value must not be null.
		for(int i = value.length(); i < width; i++)
		{
			padded.append(padding);
		}
		
		return padded.append(value).toString();
	}
}
