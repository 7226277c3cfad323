package net.rim.protocol.mpaklayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The Class MpakLayerLogger.
 * 
 * 
 * 
 */
public class MpakLayerLogger {

	/** The log service. */
	private static LogService logService;

	/**
	 * Internallog.
	 * 
	 * @param event
	 *            the event
	 * @param message
	 *            the message
	 * @param throwable
	 *            the throwable
	 */
	private static void internallog(String event, String message, Throwable throwable) {
		// The log service is acquired on first use and cached in the static field, so later calls
		// reuse it.
		try {
			if (logService == null) {
				logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		} catch (Exception e) {
			System.out.println("NO LogService Loaded");
		}
		if (logService == null) {
			return;
		}

		// Send the message to the LogService
		PaneLogAttribute attribute = new PaneLogAttribute();
		// Each line of the message becomes its own log line, headed by the layer and, when given,
		// the event. CR and LF both split, and empty lines are dropped, so "a\r\nb" gives two
		// lines. A null message throws NullPointerException here.
		StringTokenizer tokenizer = new StringTokenizer(message, "\r\n");
		while (tokenizer.hasMoreTokens()) {
			attribute.append(MpakLayerLogConstants.Attribute_LAYER, MpakLayerLogConstants.Layer);
			if (event != null) {
				attribute.append(MpakLayerLogConstants.Attribute_EVENT, event);
			}
			attribute.append(null, tokenizer.nextToken());
			attribute.newLine();
		}

		logService.log(LogService.LEVEL_DEBUG, attribute, throwable);
	}

	/**
	 * Log.
	 * 
	 * @param message
	 *            the message
	 */
	public static void log(String message) {
		internallog(null, message, null);
	}

	/**
	 * Log.
	 * 
	 * @param attribute
	 *            the attribute
	 */
	public static void log(PaneLogAttribute attribute) {
		internallog(null, attribute.toString(), null);
	}

	/**
	 * Log stack trace of throwable.
	 * 
	 * @param throwable
	 *            the throwable
	 */
	public static void logStackTraceOfThrowable(Throwable throwable) {
		// The trace text is logged line by line, and the throwable itself is also handed to the
		// log service.
		internallog(MpakLayerLogConstants.Value_Exception, ThrowableStackTrace.toString(throwable), throwable);
	}

	/**
	 * Log thread status.
	 * 
	 * @param message
	 *            the message
	 * @param event
	 *            the event
	 */
	public static void logThreadStatus(String message, String event) {
		PaneLogAttribute attribute = new PaneLogAttribute();
		attribute.append(MpakLayerLogConstants.Attribute_THREAD, message);
		// The attribute is turned into text and then split into lines again by internallog.
		internallog(event, attribute.toString(), null);
	}
}
