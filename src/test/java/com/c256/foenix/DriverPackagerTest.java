/*
 * Runs DriverPackager.main on a temporary driver binary and its map file, and compares the whole
 * output.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DriverPackagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void testPackageDriver() throws Exception
	{
		byte[] bin = new byte[0x80 + 3];
		// With -a 0x0 the map addresses 0x10 and 0x80 equal file offsets in this binary.
		Arrays.fill(bin, 0x10, 0x10 + 97, (byte) 'D');
		bin[0x80] = 0x18;
		bin[0x82] = 0x6B;
		File drv = new File(folder.getRoot(), "drv.bin");
		Files.write(drv.toPath(), bin);
		Files.write(new File(folder.getRoot(), "drv.map").toPath(),
				"Section DATA:\r\n\t00000010 ~~DRIVER_DESC\r\nSection CODE:\r\n\t00000080 _BEG_DRVCODE\r\n".getBytes());
		File out = new File(folder.getRoot(), "drv.drv");
		
		DriverPackager.main(new String[] { "-f", drv.getPath(), "-o", out.getPath(), "-a", "0x0" });
		
		// Expected: a nine-byte header, the 97 bytes at ~~DRIVER_DESC, then the code from
		// _BEG_DRVCODE; the bytes before 0x10 and the zero gap before 0x80 are dropped.
		byte[] expected = new byte[9 + 97 + 3];
		System.arraycopy(new byte[] { 'F', 'X', 'R', 'F', 1, 0, 0x40, (byte) 0xFF, 'a' }, 0, expected, 0, 9);
		Arrays.fill(expected, 9, 9 + 97, (byte) 'D');
		expected[106] = 0x18;
		expected[108] = 0x6B;
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
	}
}
