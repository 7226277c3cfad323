package net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class provides logging for the vnd.rim.cod transcoder.
 */
public class CodLogger extends TranscoderLogger
{

	/**
	 * Every message from this class is tagged with this transcoder name.
	 */
	private static final String transcoderName = "vnd.rim.cod";

	/**
	 * The class is used through its static methods; subclasses may still extend it.
	 */
	protected CodLogger()
	{
	}

	/**
	 * Logs the given message for this transcoder.
	 * @param format the message to log
	 */
	public static void log(final String format)
	{
		log(transcoderName, format);
	}

	/**
	 * Logs the given attribute for this transcoder.
	 * @param resID the PANE identifier, message strings and log level
	 */
	public static void log(final PaneLogAttribute resID)
	{
		log(transcoderName, resID);
	}

	/**
	 * Logs the stack trace of the given throwable for this transcoder.
	 * @param throwable the throwable whose stack trace is logged
	 */
	public static void logStackTraceOfThrowable(final Throwable throwable)
	{
		logStackTraceOfThrowable(transcoderName, throwable);
	}
}
