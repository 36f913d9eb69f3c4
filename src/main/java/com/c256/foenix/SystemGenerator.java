/*
 * Prints, and can also write to a file, a list of 17 IRQ slot addresses, either as bare hex values
 * or as #define lines. execute runs only when the irq flag and an output option are both given.
 */
package com.c256.foenix;

import com.dst.util.file.DRFileUtil;
import com.dst.util.string.DRStringUtil;

import java.io.File;

public class SystemGenerator 
{
	private CommandLineArguments arguments;

	public SystemGenerator(CommandLineArguments arguments) 
	{
		this.arguments = arguments;
		// Every construction prints 307, 3 and 7: the value itself, its middle byte 0x03, and the
		// value masked with 0x77.
		int irq = 0x000307;
		System.out.println(Integer.toHexString(irq));
		System.out.println(Integer.toHexString((irq & 0x00FF00)>>8));
		System.out.println(Integer.toHexString(irq & 0x77));
	}

	/**
	 * Parse Options:
	 * 
	 *  -irq switch
	 *  -o output
	 *  -d switch
	 * 
	 * @param args
	 */
	public static void main(String args[]) 
	{
		CommandLineArguments arguments = new CommandLineArguments(args, new String[]{
			// irq enabled flag
			"0irq",
			// output file
			"1o",

			// emit #define lines instead of plain values
			"0d"			
		});

		SystemGenerator st = new SystemGenerator(arguments);
		st.execute();
	}

	private void execute() 
	{
		if (arguments==null || 
			!(arguments.enabled("irq") && (arguments.defined("o") || arguments.defined("output"))))
			return;

		generateIRQAddressList(arguments.value(new String[]{"o","output"}), arguments.enabled("d"));
	}

	private void generateIRQAddressList(String output, boolean defineFormat) 
	{
		String irqs = "";
		
		// Slot addresses start at 0x040000 and rise by 0x5F0 each step, so slot 1 is 0x0405F0 and
		// slot 16 is 0x045F00.
		int irq = 0x040000;
		int inc = 0x0005F0;
		
		for (int i = 0; i<17;i++)
		{
			if (irqs.length()>0)
				irqs = irqs + "\n";
			
			String value = "0x" + DRStringUtil.pad(Integer.toHexString(irq).toUpperCase(),'0',6);
			if (defineFormat)
				irqs = irqs + "#define FX_DRV_IRQ_SLOT_%IRQNUMBER%\t\t((IOPORT)(%IRQ%))".replace("%IRQNUMBER%", ""+i).replace("%IRQ%", value );
			else
				irqs = irqs + value;
			irq+=inc;
		}
		// The list is always printed once here; with no output path it is printed a second time
		// instead of being written to a file.
		System.out.println(irqs);
		
		if (output == null)
			System.out.println(irqs);
		else
			DRFileUtil.writeFileLines(new File(output), irqs.split("\n"));
		
	}

}
