/*
 * Runs LinkTool.main with a binary and its map, with -l 1 and no map, and with no arguments,
 * checking the files written and the console output.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinkToolTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * The only nonzero bytes sit at 0x90000 and 0x90003, so the range that is kept shows plainly.
	 */
	private File writeBinary(String name) throws Exception
	{
		byte[] bin = new byte[0x90000 + 4];
		bin[0x90000] = (byte) 0x18;
		bin[0x90003] = (byte) 0x6B;
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), bin);
		return file;
	}
	
	@Test
	public void testLinkWritesExecutableAndHeader() throws Exception
	{
		File bin = writeBinary("app.bin");
		Files.write(new File(folder.getRoot(), "app.map").toPath(), ("Section CODE:\n\t00090000 _BEG_CODE\n\t00090010 ~~FXWinMain\n"
				+ "\t000900c8 _END_CODE\nSection DATA:\n\t00090100 _BEG_DATA\n").getBytes());
		File exe = new File(folder.getRoot(), "app.exe");
		
		LinkTool.main(new String[] { "-i", bin.getPath(), "-o", exe.getPath() });
		
		// The executable keeps only the bytes from _BEG_CODE, 0x90000, to the end of the binary.
		assertArrayEquals(new byte[] { 0x18, 0, 0, 0x6B }, Files.readAllBytes(exe.toPath()));
		// After 1, 0 the header reads as little-endian 32-bit words 0x10, 0x90000, 0x900C8 and
		// 0x90010: ~~FXWinMain minus _BEG_CODE, then the _BEG_CODE, _END_CODE and ~~FXWinMain
		// addresses; _BEG_DATA is absent.
		assertArrayEquals(new byte[] { 1, 0, 16, 0, 0, 0, 9, 0, (byte) 0xC8, 0, 9, 0, 0x10, 0, 9, 0 },
				Files.readAllBytes(new File(folder.getRoot(), "app.HDR").toPath()));
	}
	
	@Test
	public void testLoaderVersionWithoutMapWritesNothing() throws Exception
	{
		File bin = writeBinary("app.bin");
		
		LinkTool.main(new String[] { "-i", bin.getPath(), "-o", new File(folder.getRoot(), "app.exe").getPath(), "-l", "1" });
		
		// With -l 1 and no app.map, nothing is written beside the input.
		assertEquals(Arrays.asList("app.bin"), Arrays.asList(folder.getRoot().list()));
	}
	
	@Test
	public void testNoArgumentsPrintsHelpOnly()
	{
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			System.setOut(new PrintStream(printed));
			System.setErr(new PrintStream(errors));
			LinkTool.main(new String[0]);
		}
		finally
		{
			// Restoring the streams in finally keeps later tests printing normally even if main
			// throws.
			System.setOut(out);
			System.setErr(err);
		}
		
		assertTrue(printed.toString().contains("FX/OS Link Tool"));
		assertEquals("", errors.toString());
	}
}
