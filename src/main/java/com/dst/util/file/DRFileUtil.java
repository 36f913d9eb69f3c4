package com.dst.util.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DRFileUtil
{
	/***
	 * Copy the bytes of a file to a stream.
	 * 
	 * @param file	The file to copy
	 * @param out	The stream to copy to
	 * @throws IOException when the file can't be read or the stream written
	 */
	public static void copyFileToStream(File file, OutputStream out) throws IOException
	{
		// The stream is left open; the caller owns and closes it.
		Files.copy(file.toPath(), out);
	}
	
	/***
	 * Write a text file, each string a line.
	 * 
	 * @param file	The file to write
	 * @param lines	The lines of the file
	 */
	public static void writeFileLines(File file, String[] lines)
	{
		try
		{
			// This creates or truncates the file and ends every line with the platform line
			// separator. Failures are only printed, so callers never see them.
			Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
