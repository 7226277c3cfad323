/*
 * Renders a throwable's stack trace into a String through an in-memory PrintStream using the
 * platform default charset; a null throwable gives "".
 */
package net.rim.ippp.app.common.util.format;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class StackTraces
{

	public static String stackTraceToString(Throwable error)
	{
		String ret = "";
		if (error != null)
		{
			try
			{
				ByteArrayOutputStream bs = new ByteArrayOutputStream(128);
				PrintStream ps           = new PrintStream(bs);
				error.printStackTrace(ps);
				bs.close();
				ret = new String(bs.toByteArray());
			}
			catch (IOException ioe)
			{
			}
		}
		return ret;
	}
}
