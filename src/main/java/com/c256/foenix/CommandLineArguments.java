/*
 * Parses an argument array once, in the constructor, against a grammar of count-prefixed names,
 * into a name-to-value map that callers then query. Any failure stops the parse and sets the error
 * flag, and whatever was already stored is kept.
 */
package com.c256.foenix;

import java.util.HashMap;
import java.util.Map;

public class CommandLineArguments
{
	private Map<String, String> arguments = new HashMap<String, String>();
	private boolean isArgError = false;
	
	public CommandLineArguments(String[] args, String[] grammar)
	{
		try
		{
			int len = 0;
			Map<String, Integer> lookup = getGrammarLookup(grammar);
			
			do
			{
				String curArg = args[len];
				String name = curArg.replace("-", "");
				
				// All hyphens are stripped, so "-b" and "--b" both look up "b". A name missing
				// from the grammar gives a null here, and unboxing it throws, which ends the
				// parse.
				int count = lookup.get(name).intValue();
				if(count == 0)
				 arguments.put(name, "true");
				else
				{
					// With count 1, args {"-b","x.bin"} move len from 0 to 1 and store b as
					// "x.bin". A repeated option appends its new value after a space.
					for(int i = 1 ; i <= count; i++)
					{
						len += i;
						if(arguments.get(name) != null)
						{
							arguments.put(name, arguments.get(name) + " " + args[len]);
						}
						else
							arguments.put(name, args[len]);
					}
				}
				
				len++;
			} while(len < args.length);
		}
		catch (Exception e)
		{
			isArgError = true;
		}
	}
	
	private Map<String, Integer> getGrammarLookup(String[] grammar)
	{
		Map<String, Integer> lookup = new HashMap<String, Integer>();
		
		/* Get the key and value of the regular grammar */
		String name = null;
		
		for(String gk : grammar)
		{
			// The first character is the value count and the rest is the name, so "1b" maps b to 1
			// and "0c" maps c to 0; a non-digit count throws inside the constructor's try.
			String count = gk.substring(0, 1);
			name = gk.substring(1);
			
			lookup.put(name, new Integer(count));
		}
		
		return lookup;
	}
	
	public boolean isError()
	{
		return isArgError;
	}
	
	public boolean defined(String name)
	{
		return arguments.containsKey(name);
	}
	
	public boolean enabled(String name)
	{
		boolean bret = false;
		// Only a zero-count flag stores the literal "true", so any other option or value reads as
		// disabled.
		if(arguments.containsKey(name) && (arguments.get(name).equals("true")))
				bret = true;
		return bret;
	}
	
	public Object value(String name)
	{
		return arguments.get(name);
	}
	
	public String value(String[] names)
	{
		String value = null;
		
		// Names are tried in the order given; the first one holding a value wins, and null comes
		// back if none do.
		for(String n : names)
		{
			value = arguments.get(n);
			if(value != null)
				break;
		}
		
		return value;
	}
}
