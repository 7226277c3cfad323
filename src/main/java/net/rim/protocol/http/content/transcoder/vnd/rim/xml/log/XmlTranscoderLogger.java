/*
 * Static helpers that pass messages, pane attributes and stack traces to the inherited
 * TranscoderLogger methods, each tagged with this transcoder's name.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml.log;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class XmlTranscoderLogger extends TranscoderLogger {
	/**
	 * Protected, so callers use the static methods rather than instances.
	 */
	protected XmlTranscoderLogger() {
	}
	private static final String transcoderName = "vnd.rim.xml";

	public static void log(String message) {
		log(transcoderName, message);
	}
	public static void logPaneAttribute(PaneLogAttribute attribute) {
		log(transcoderName, attribute);
	}
	public static void logStackTraceOfThrowable(Throwable throwable) {
		logStackTraceOfThrowable(transcoderName, throwable);
	}
}
