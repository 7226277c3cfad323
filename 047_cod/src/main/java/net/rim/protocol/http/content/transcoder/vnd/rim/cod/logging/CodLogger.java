/*
 * Forwards log messages, pane attributes and stack traces to the inherited transcoder logging
 * methods, tagging each with the fixed name "vnd.rim.cod". Each static method is a one-line
 * forwarder, so callers never supply the name themselves.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class CodLogger extends TranscoderLogger {
	//=============================================================================
	//                                                                  Constants/Fields
	//=============================================================================
	private final static String transcoderName = "vnd.rim.cod";
	
	/**
	 * Protected, so only subclasses or classes in this package can create instances.
	 */
	protected CodLogger() { }
	
	//=============================================================================
	//                                                                     Public Static                                                                 
	//=============================================================================
	/**
	 * Write logging information to log file
	 * 
	 * @param message Log message
	 */
	public static void log(String message) {
		log(transcoderName, message);
	}
	
	
	public static void logPaneAttribute(PaneLogAttribute attribute) {
		// Chooses the inherited overload that takes an attribute rather than a string.
		log(transcoderName, attribute);
	}

	public static void logStackTraceOfThrowable(Throwable t) {
		logStackTraceOfThrowable(transcoderName, t);
	}
}
