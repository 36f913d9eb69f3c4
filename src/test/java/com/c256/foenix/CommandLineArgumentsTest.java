/*
 * Checks that CommandLineArguments reads "-h" as a flag and "-f" with its value, and reports an
 * error for an option outside the grammar.
 */
package com.c256.foenix;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommandLineArgumentsTest
{
	private static final String[] GRAMMER = new String[] { "1f", "1o", "0h" };
	
	@Test
	public void testFlagAndValue()
	{
		CommandLineArguments arguments = new CommandLineArguments(new String[] { "-h", "-f", "ui.res" }, GRAMMER);
		
		assertFalse(arguments.isError());
		assertTrue(arguments.enabled("h"));
		// value takes several names, and "f" matches here.
		assertEquals("ui.res", arguments.value(new String[] { "file", "f" }));
		assertFalse(arguments.defined("o"));
	}
	
	@Test
	public void testUnknownOptionIsError()
	{
		assertTrue(new CommandLineArguments(new String[] { "-x", "ui.res" }, GRAMMER).isError());
	}
}
