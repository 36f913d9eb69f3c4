/*
 * Runs StringResPackager.main on single .res files and on a folder of them, checking the packed
 * strings and, with -h, the header of ID defines.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringResPackagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private String read(File file) throws Exception
	{
		// ISO-8859-1 maps each byte to one char, so the escapes in the expected strings compare
		// byte for byte.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}
	
	@Test
	public void testPackageWithHeader() throws Exception
	{
		File res = new File(folder.getRoot(), "ui.res");
		Files.write(res.toPath(), "EXPORT_STRING(IDS_OK, TCHAR(\"OK\"))\n  EXPORT_STRING(IDS_CANCEL, TCHAR(\"No, cancel\"))\n".getBytes());
		File out = new File(folder.getRoot(), "ui.str");
		
		StringResPackager.main(new String[] { "-f", res.getPath(), "-o", out.getPath(), "-l", "de", "-h" });
		
		// After the language code comes a 16-bit little-endian count, then for each string a
		// 16-bit id, a 16-bit length and its bytes; "No, cancel" is 10 bytes, hence \12.
		assertEquals("FXRF\1\0\1\377\4de\2\0\0\0\2\0OK\1\0\12\0No, cancel", read(out));
		String header = read(new File(folder.getRoot(), "ui.h"));
		// IDs count from 0 in file order, with one CRLF-ended #define each.
		assertTrue(header.contains("#define IDS_OK (0)\r\n#define IDS_CANCEL (1)"));
		assertTrue(header.contains("UI_DE_RES"));
	}
	
	@Test
	public void testHeaderBesideOutputWithoutStrExtension() throws Exception
	{
		File res = new File(folder.getRoot(), "ui.res");
		Files.write(res.toPath(), "EXPORT_STRING(IDS_OK, TCHAR(\"OK\"))\n".getBytes());
		File out = new File(folder.getRoot(), "ui.bin");
		
		StringResPackager.main(new String[] { "-f", res.getPath(), "-o", out.getPath(), "-h" });
		
		// Without -l the language is "en", and an output not ending in .str gets ".h" appended for
		// the header name.
		assertEquals("FXRF\1\0\1\377\4en\1\0\0\0\2\0OK", read(out));
		assertTrue(read(new File(folder.getRoot(), "ui.bin.h")).contains("#define IDS_OK (0)"));
	}
	
	@Test
	public void testPackageFolderWithHeaders() throws Exception
	{
		File in = folder.newFolder("res");
		File out = folder.newFolder("out");
		Files.write(new File(in, "one.res").toPath(), "EXPORT_STRING(IDA, TCHAR(\"a\"))\n".getBytes());
		Files.write(new File(in, "two.res").toPath(), "EXPORT_STRING(IDB, TCHAR(\"b\"))\nEXPORT_STRING(IDC, TCHAR(\"c\"))\n".getBytes());
		
		StringResPackager.main(new String[] { "-f", in.getPath(), "-o", out.getPath(), "-h" });
		
		// Each .res yields a .str and a .h of its base name in the output folder, and ids restart
		// at 0 for each file.
		assertEquals("FXRF\1\0\1\377\4en\1\0\0\0\1\0a", read(new File(out, "one.str")));
		assertEquals("FXRF\1\0\1\377\4en\2\0\0\0\1\0b\1\0\1\0c", read(new File(out, "two.str")));
		assertTrue(read(new File(out, "one.h")).contains("#define IDA (0)\r\n\r\n"));
		assertTrue(read(new File(out, "two.h")).contains("#define IDB (0)\r\n#define IDC (1)\r\n\r\n"));
	}
}
