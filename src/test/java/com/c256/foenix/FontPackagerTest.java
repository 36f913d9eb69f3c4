/*
 * Runs FontPackager.main on a one-array C header and checks the start of the packaged font.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FontPackagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void testPackageFont() throws Exception
	{
		File header = new File(folder.getRoot(), "font.h");
		Files.write(header.toPath(), "// tiny font\nconst unsigned char tiny[] = {\n\t0x02, 0x08, // height, width\n\t0xFF, 0x81 // glyph\n};\n".getBytes());
		File out = new File(folder.getRoot(), "font.fon");
		
		FontPackager.main(new String[] { "-f", header.getPath(), "-o", out.getPath(), "-n", "tiny" });
		
		// The name appears as space-padded "TINY", followed by the array's bytes.
		byte[] expected = ("FXRF\1\0\5\377 TINY            \2\10\377\201").getBytes("ISO-8859-1");
		// Only a prefix is compared: copyOf cuts the output to the expected length, or pads a
		// shorter file with zeros so that it fails.
		assertArrayEquals(expected, Arrays.copyOf(Files.readAllBytes(out.toPath()), expected.length));
	}
}
