/*
 * Routes text, attribute and stack-trace logging through the inherited transcoder logger, tagging
 * every call with one fixed content type.
 */
package net.rim.ippp.transcoder.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class RimXmlLogger extends TranscoderLogger
{

	/**
	 * Passed as the first argument to every inherited logging call.
	 */
	private static final String xmlContentType = "vnd.rim.xml";

	/**
	 * Log to this transcoder's text log.
	 */
	public static void log( String message )
	{
		log( xmlContentType, message );

	}
	/**
	 * Report this attribute to the attribute log.
	 */
	public static void logAttribute( PaneLogAttribute attribute )
	{
		log( xmlContentType, attribute );

	}

	/**
	 * Log a stack dump for this throwable to the transcoder's error log.
	 */
	public static void logStackTraceOfThrowable( Throwable t )
	{
		// Resolves to the two-argument overload, so this does not recurse.
		logStackTraceOfThrowable( xmlContentType, t );
	}

}
