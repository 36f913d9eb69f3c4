/*
 * Runs SystemGenerator.main to write IRQ slot addresses and checks the file it writes, or that it
 * writes none.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemGeneratorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void testWriteIRQSlots() throws Exception
	{
		File out = new File(folder.getRoot(), "irq.h");
		
		SystemGenerator.main(new String[] { "-irq", "-o", out.getPath(), "-d" });
		
		List<String> lines = Files.readAllLines(out.toPath());
		// The 17 lines cover slots 0 to 16, and the ends fit a step of 0x5F0 per slot: 0x040000 +
		// 16 * 0x5F0 = 0x045F00.
		assertEquals(17, lines.size());
		assertEquals("#define FX_DRV_IRQ_SLOT_0\t\t((IOPORT)(0x040000))", lines.get(0));
		assertEquals("#define FX_DRV_IRQ_SLOT_16\t\t((IOPORT)(0x045F00))", lines.get(16));
		
		SystemGenerator.main(new String[] { "-irq", "-o", out.getPath() });
		
		lines = Files.readAllLines(out.toPath());
		assertEquals(17, lines.size());
		// Without -d each line is a bare address, so slot 1 is 0x040000 + 0x5F0; the count staying
		// at 17 shows the file was not appended to.
		assertEquals("0x0405F0", lines.get(1));
	}
	
	@Test
	public void testWithoutIRQWritesNothing() throws Exception
	{
		File out = new File(folder.getRoot(), "irq.h");
		
		SystemGenerator.main(new String[] { "-o", out.getPath(), "-d" });
		
		assertFalse(out.exists());
	}
}
