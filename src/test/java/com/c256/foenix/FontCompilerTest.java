/*
 * Runs FontCompiler.main on a C header holding two byte arrays and compares the compiled file byte
 * for byte.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FontCompilerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void testCompileFont() throws Exception
	{
		File header = new File(folder.getRoot(), "font.h");
		Files.write(header.toPath(), ("const unsigned char a[] = { 0x08, 0x01, /* w */ 0xFF };\n"
				+ "const unsigned char b[] = { 0x08, 0x01, 0x81 };\n").getBytes());
		File out = new File(folder.getRoot(), "font.out");
		
		FontCompiler.main(new String[] { "-f", header.getPath(), "-o", out.getPath() });
		
		assertArrayEquals(new byte[] { 'F', 'X', 'O', 'F', 1, 0, 5, 0, 8, 1, (byte) 0xFF, 8, 1, (byte) 0x81 },
				Files.readAllBytes(out.toPath()));
	}
}
