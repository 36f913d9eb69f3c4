/*
 * Packs EXPORT_STRING declarations from .res source files into binary string-table resources, and
 * can also write a C header of matching index defines. main builds the option set and execute
 * forwards the input, output, locale and header flag. The three-argument overload handles either
 * one file or every .res file in a directory. The private overload builds each table in a
 * little-endian buffer and returns the header text.
 */
package com.c256.foenix;

import com.dst.util.file.DRFileUtil;
import com.dst.util.string.DRStringUtil;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

public class StringResPackager extends FXRFType {
	private static final String CONST_SRC_EXT = ".res";
	private static final String CONST_RES_EXT = ".str";
	private static final String HEADER_FORMAT = 
			"# ifndef UI_%LOCALE%_RES\r\n" + 
			"# define UI_%LOCALE%_RES\r\n" + 
			"\r\n" + 
			"\r\n" + 
			"%DEFINES%\r\n" + 
			"\r\n" + 
			"#endif";

	private CommandLineArguments arguments;

	public StringResPackager(CommandLineArguments arguments) {
		this.arguments = arguments;
	}

	/**
	 * Parse Options:
	 * 
	 *  -f filename
	 *  -o output
	 *  -l locale
	 *  -n header file
	 *  -h switch
	 * 
	 * @param args
	 */
	public static void main(String args[]) 
	{
		CommandLineArguments arguments = new CommandLineArguments(args, new String[]{
			// single target file
			"1f",
			// single output
			"1o",
			// single locale definition
			"1l",
			// single output header file
			"1n",
			// header flag
			"0h"
			
		});

		StringResPackager st = new StringResPackager(arguments);
		st.execute();
	}

	private void execute() 
	{
		// Without an output option nothing is generated and nothing is printed.
		if (arguments==null || 
			!(arguments.defined("o") || arguments.defined("output")))
			return;

		generateStringTable(
				arguments.value(new String[]{"f","file"}),
				arguments.value(new String[]{"o","output"}),
				arguments.value(new String[]{"l","locale"}),
				arguments.enabled("h"));
	}

	private void generateStringTable(String inputName, String outputName, String locale, boolean generateHeader) {
		File finput = new File(inputName);
		// Directory mode needs both paths to be directories; if the output is not a directory,
		// nothing is written. Output names are lower-cased with .res changed to .str, so Menu.RES
		// becomes menu.str.
		if (finput.isDirectory()) {
			File foutput = new File(outputName);
			if (foutput.isDirectory()) {
				File[] files = finput.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						return pathname.getName().toLowerCase().endsWith(CONST_SRC_EXT);
					}
				});
				for (File fi : files) {
					try {
						File fo = new File(foutput.getCanonicalPath() + File.separator + fi.getName().toLowerCase().replace(CONST_SRC_EXT, CONST_RES_EXT));
						String headerData = generateStringTable(fi, fo, locale);
						if (generateHeader) {
							DRFileUtil.writeFileLines(new File(fo.getPath().replace(CONST_RES_EXT, ".h")), new String[] { headerData });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			String headerData = generateStringTable(finput, new File(outputName), locale);
			if (generateHeader) {
				// The regex swaps a trailing .str, in any case, for .h, or appends .h when there
				// is none, so ui.STR and ui both give ui.h.
				DRFileUtil.writeFileLines(new File(outputName.replaceFirst("(?i)(" + Pattern.quote(CONST_RES_EXT) + ")?$", ".h")), new String[] { headerData });
			}
		}
	}
	
	private String generateStringTable(File finput, File foutput, String locale) {
		String generatedHeader = "";
		
		if (locale==null)
			locale = "en";
		
		if (finput!=null && foutput!=null)
		{
			// The buffer is sized to the input file's length, so the packed table must fit in that
			// many bytes; an overflow throws and is caught below, and no resource is written.
			ByteBuffer stringData = ByteBuffer.allocate((int)finput.length());
			stringData.order(ByteOrder.LITTLE_ENDIAN);
			int pos = createResourceHeader(stringData, FXRFType.ResourceType.FX_STRING);
			try
			{
				stringData.put(pos - 1, (byte)4);
				// Only the first two characters of the locale are stored; a locale shorter than
				// two characters throws and is caught.
				stringData.put(locale.substring(0, 2).getBytes("utf-8"));
				stringData.putShort((short)0x1234);
				// placeholder for the string table entry count
				int tableSizePos = stringData.position() - 2;
				String resData = DRStringUtil.readFileToString(finput);
				if (resData!=null && resData.length()>0)
				{
					short tableEntries = 0;
					String lines[] = resData.split("\n");
					for (String line : lines) {
						line = line.trim();
						if (line.startsWith("EXPORT_STRING")) {
							String exportedLine = line.replace("EXPORT_STRING", "");
							// For EXPORT_STRING(IDS_OK, TCHAR("OK")), the text between the first (
							// and the last ) is IDS_OK, TCHAR("OK"). Removing TCHAR and splitting
							// at the first comma gives the name IDS_OK and the value ("OK").
							exportedLine = exportedLine.substring(exportedLine.indexOf("(") + 1, exportedLine.lastIndexOf(")")).trim();
							exportedLine = exportedLine.replace("TCHAR", "");
							String exports[] = exportedLine.split(",", 2);

							// generate header values
							generatedHeader = generatedHeader + "#define " + exports[0].trim() + " (" + tableEntries + ")\r\n";

							// print the exported entry
							System.out.println(exports[0].trim() + "[" + tableEntries + "]=" + exports[1].trim());
							byte text[] = exports[1].replace("(", "").replace(")", "").replace("\"", "").trim().getBytes("utf-8");
							// Each record holds the entry index, the UTF-8 byte length and the
							// bytes, so "OK" as entry 0 is stored as 00 00 02 00 4F 4B.
							stringData.putShort(tableEntries);
							stringData.putShort((short)text.length);
							stringData.put(text);
							tableEntries++;
						}
					}
					// update table entry count
					stringData.putShort(tableSizePos, tableEntries);
					// persist the resource file
					writeResource(foutput, stringData);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The header text is returned even when no entries were found or the table failed
		// part-way; it then holds only the defines collected up to that point.
		return HEADER_FORMAT.replace("%LOCALE%", locale.toUpperCase()).replace("%DEFINES%", generatedHeader);
	}

}
