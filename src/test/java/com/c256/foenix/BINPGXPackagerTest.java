/*
 * Runs BINPGXPackager.main on a temporary binary and checks the .pgx file it writes beside it.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BINPGXPackagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void testPackageBesideBinary() throws Exception
	{
		File bin = new File(folder.getRoot(), "app.bin");
		Files.write(bin.toPath(), new byte[] { 9, 9, 9, 9, 0x18, 0x6B });
		
		BINPGXPackager.main(new String[] { "-b", bin.getPath(), "-a", "4" });
		
		// With -a 4 the expected file is "PGX", 1, then 4 as four little-endian bytes, then the
		// input from offset 4 on, so the leading 9s are dropped.
		assertArrayEquals(new byte[] { 'P', 'G', 'X', 1, 4, 0, 0, 0, 0x18, 0x6B },
				Files.readAllBytes(new File(folder.getRoot(), "app.pgx").toPath()));
	}
}
