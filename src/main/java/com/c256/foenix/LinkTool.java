/*
 * Converts a linker BIN image into an FX/OS executable and a small header file. main parses dash
 * options into a map, then resolves the input file and a sibling map file. It scans the map's code
 * section for the segment bounds and entry symbol, patches them into a fixed 16-byte little-endian
 * header, and writes that header beside the input. It then copies every byte of the BIN after a
 * fixed leading offset into the file named by -o. Any exception along the way is caught and
 * printed, so a failure ends the run without a non-zero exit code.
 */
package com.c256.foenix;

import com.dst.util.file.DRFileUtil;
import com.dst.util.string.DRStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkTool {

    /**
     * Maps the values accepted after -l to a loader version string; a key not listed here yields
     * null from get.
     */
    static Map<String,String> g_loaderVersions = new HashMap<String,String>();
    
	static {
	    g_loaderVersions.put("1","1.0");
	    g_loaderVersions.put("1.0","1.0");
    }
	
    public static void main(String[] args) 
    {
        try {
            
            // Insertion-ordered map of option to value; a repeated option keeps its first position
            // but takes its last value.
            Map<String,String> arguments = new LinkedHashMap<String,String>();
            if (args.length>0)
            {
                int maxIndex = args.length - 1;
                for (int i = 0; i< args.length;i++)
                {
                    String option = args[i];
                    if (option.startsWith("-"))
                    {
                        // An option takes the next token as its value only when that token exists
                        // and does not start with a dash; otherwise it is recorded as "true". For
                        // example, -i a.bin -v gives {-i=a.bin, -v=true}, and tokens that follow
                        // no option are skipped.
                        if ((i+1)<=maxIndex)
                        {
                            String value = args[i+1];
                            if (!value.startsWith("-"))
                            {
                                arguments.put(option, value);
                                // Skips the consumed value so it is not examined as an option.
                                i++;
                            }
                            else
                            {
                                arguments.put(option,"true");
                            }
                                
                        }
                        else
                            arguments.put(args[i], "true");
                    }
                }
            }
            else
            {
                displayHelp();
                return;
            }
            
            if (arguments.containsKey("-h"))
            {
                displayHelp();
                return;
            }
            
            boolean verbose = false;
            
            if (arguments.containsKey("-v"))
                verbose = true;
            
            if (verbose) 
            {
                System.out.println();
                System.out.println("binary file    : " + arguments.get("-i"));
                System.out.println("executable file: " + arguments.get("-o"));
            }
                
            
            // With no -i option the path is null, and the File constructor throws a
            // NullPointerException that the outer catch prints.
            File bin = new File(arguments.get("-i"));
            if (!bin.exists())
            {
                System.out.println("Input file could not be found:" + bin.getCanonicalPath());
                return;
            }
            String mapName = "";
            // The map name replaces the last four characters of the canonical path, so
            // /apps/game.bin becomes /apps/game.map; paths ending in BIN, or in anything else, get
            // an upper-case .MAP suffix instead.
            if (bin.getCanonicalPath().endsWith("bin"))
            {
                mapName = bin.getCanonicalPath().substring(0,bin.getCanonicalPath().length()-4)+".map";
            }
            else if (bin.getCanonicalPath().endsWith("BIN"))
            {
                mapName = bin.getCanonicalPath().substring(0,bin.getCanonicalPath().length()-4)+".MAP";
            }
            else
            {
                mapName = bin.getCanonicalPath().substring(0,bin.getCanonicalPath().length()-4)+".MAP";
            }
            
            File mapFile = new File(mapName);
            // A missing map file stops the run only when -l is given; without -l, processing goes
            // on and the map read below decides whether a header is produced.
            if (arguments.containsKey("-l") && !mapFile.exists())
            {
                System.out.println("Input map file could not be found:" + mapFile.getCanonicalPath());
                return;
            }
            
            String loaderVersion = "1.0";
            // The loader version is resolved from -l only on the verbose path, and it is used only
            // in the printed report.
            if (arguments.containsKey("-l"))
            {
                if (verbose)
                {
                    if ("true".equals(arguments.get("-l")))
                        loaderVersion = "1.0"; 
                    else
                        loaderVersion = g_loaderVersions.get(arguments.get("-l"));
                    System.out.println("map file       : " + mapFile.getCanonicalPath());
                } 
            } 
            if (verbose)
                System.out.println("loader version : " + loaderVersion);
            
            // The header path lower-cases the whole canonical input path and then replaces every
            // occurrence of bin with HDR, so /apps/game.bin becomes /apps/game.HDR.
            File headerFile = new File(bin.getCanonicalPath().toLowerCase().replace("bin", "HDR"));
            
            boolean code = false;
            String map = DRStringUtil.readFileToString(mapFile);
            // No header file is written when readFileToString yields null for the map.
            if (map!=null)
            {
                int posLength = 0;
                int posSegmentStart = 0;
                int posSegmentEnd = 0;
                int posEntry = 0;
                FileOutputStream fh = new FileOutputStream(headerFile);
                // Byte 0 holds the identifier, byte 1 a zero, bytes 2-3 the header length, 4-7 the
                // segment start, 8-11 the segment end and 12-15 the entry address. The three
                // address slots keep their initial values unless a matching map symbol overwrites
                // them by absolute index.
                ByteBuffer bb = ByteBuffer.allocate(1024);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                // identifier
                bb.put((byte)0x01);
                // ignore for now
                bb.put((byte)0x00);
                // header length
                posLength = bb.position();
                bb.putShort((short)0);
                if (verbose)
                    System.out.println("header length offset       : " + posLength);
                // segment start
                posSegmentStart = bb.position();
                bb.putInt(0xAAAAAAAA);
                if (verbose)
                    System.out.println("header segment start offset: " + posSegmentStart);
                // segment end
                posSegmentEnd = bb.position();
                bb.putInt(0xFFFFFFFF);
                if (verbose)
                    System.out.println("header segment end offset  : " + posSegmentEnd);
                // entry
                posEntry = bb.position();
                bb.putInt(0xFFFFFFFF);
                if (verbose)
                    System.out.println("header entry offset        : " + posEntry);
                // Each section line turns the code flag on or off depending on whether it ends in
                // code:, so only lines inside a code section are parsed for symbols.
                for (String line:map.split("\n"))
                {
                    if (line.toLowerCase().startsWith("section"))
                    {
                        if (line.toLowerCase().endsWith("code:"))
                            code = true;
                        else
                            code = false;
                    }
                    else if (code)
                    {
                        // 00:0765	_V_REFRSH
                        String[] funcs = line.split(" ");
                        // Lines are split on single spaces, so the address must be the first token
                        // and the symbol the second; a tab-separated line yields one token and is
                        // skipped.
                        if (funcs.length>1)
                        {
                            String address = funcs[0].trim();
                            String name = funcs[1].trim();
                            if ("_BEG_CODE".equalsIgnoreCase(name) ||
                                "_END_CODE".equalsIgnoreCase(name))
                            {
                                // Addresses are parsed as hexadecimal, so 1A00 gives 6656; a token
                                // that is not plain hex throws NumberFormatException, which ends
                                // the run through the outer catch.
                                if ("_BEG_CODE".equalsIgnoreCase(name))
                                    bb.putInt(posSegmentStart,Integer.parseInt(address, 16));
                                if ("_END_CODE".equalsIgnoreCase(name))
                                    bb.putInt(posSegmentEnd,Integer.parseInt(address, 16));
                            }
                            else if ("~~fxwinmain".equalsIgnoreCase(name))
                            {
                                bb.putInt(posEntry,Integer.parseInt(address, 16));
                            }
                        }
                            
                    }
                }
                // Symbols are written by absolute index and never advance the position, so it
                // stays at 16 and the length field records 16.
                int pos = bb.position();
                bb.putShort(posLength, (short)pos);
                
                fh.write(bb.array(),0,pos);
                fh.flush();
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The whole input is loaded into memory before the trailing slice is taken.
            DRFileUtil.copyFileToStream(bin, bout);
            byte[] b = bout.toByteArray();
            System.out.println("Length:" + bin.length());
            // the executable is the bin file without its first 589824 bytes
            System.out.println("Size:" + (bin.length()-589824));
            FileOutputStream fout = new FileOutputStream(arguments.get("-o"));
            // A 600000-byte input writes 10176 bytes starting at index 589824; an input of 589824
            // bytes or fewer gives an empty output file, and the size line prints zero or a
            // negative number.
            for (int i = 0; i<(int)bin.length()-589824;i++)
            {
                fout.write(b[589824+i]&0xFF);
            }
            fout.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void displayHelp() 
    {
        System.out.println();
        System.out.println("FX/OS Link Tool");
        System.out.println();
        System.out.println("   fxlink -i myapp.bin -o myapp.exe -v ");
        System.out.println();
        System.out.println("-i   Specify the input BIN file to convert to an FX/OS executable.");
        System.out.println();
        System.out.println("-o   Specify the output EXE file as an FX/OS executable.");
        System.out.println();
        System.out.println("-h   Display this help information.");
        System.out.println();
        System.out.println("-v   Enable verbose output.");
        System.out.println();
        System.out.println("-l   Set FX/OS loader version. Default is version 1.");
        System.out.println();
    }
}
