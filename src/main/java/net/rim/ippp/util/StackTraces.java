/*
 * Renders a throwable's printed stack trace as a string in the platform default charset, returning
 * an empty string for null or on an I/O failure.
 */
package net.rim.ippp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class StackTraces {
	public static String stackTraceToString(Throwable t) {
		String stackTraceString = "";
		if (t != null) {

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
				t.printStackTrace(new PrintStream(baos));
				baos.close();
				stackTraceString = new String(baos.toByteArray());
			} catch (IOException e) {
				// ignored, an empty string is returned
			}
		}
		return stackTraceString;
	}
}
