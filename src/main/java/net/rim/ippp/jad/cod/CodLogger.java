package net.rim.ippp.jad.cod;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logging class for the vnd.rim.cod transcoder.
 */
public class CodLogger extends TranscoderLogger 
{
//////////////////////////
// -- Private Constants --
//////////////////////////

	private static final String mimeSubtype = "vnd.rim.cod";

//////////////////////////
// -- Public Methods --
//////////////////////////

	/**
	 *  Logs a string with vnd.rim.cod as the mimeSubtype.
	 */
	public static void log( String message )
	{
		// Passing the subtype picks the two-argument overload rather than calling this method
		// again.
		log( mimeSubtype, message );
	}

	/**
	 *  Logs a PaneLogAttribute with vnd.rim.cod as the mimeSubtype.
	 */
	public static void logAttribute( PaneLogAttribute attribute )
	{
		log( mimeSubtype, attribute );
	}

	/**
	 *  Logs the stack trace of a throwable with vnd.rim.cod as the mimeSubtype.
	*/
	public static void logStackTraceOfThrowable( Throwable throwable )
	{
		// Same name as this method; the subtype argument selects the two-argument overload, so
		// dropping it would make this call itself endlessly.
		logStackTraceOfThrowable( mimeSubtype, throwable );
	}
}
