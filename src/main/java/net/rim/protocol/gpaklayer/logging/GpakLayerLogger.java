package net.rim.protocol.gpaklayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogMessage;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class GpakLayerLogger {

	/** LogService instance */
	private static LogService logService;

	/**
	 * Construct a LogMessage from the string and an optional throwable.
	 * 
	 * @param event
	 *            the event to log
	 * @param message
	 *            the message to log
	 */
	private static void internallog(String event, String message,
			Throwable throwable) {
		// The log service is looked up on first use and cached. If the lookup throws, the message
		// is dropped after a console notice, and the next call tries again.
		try {
			if (logService == null) {
				logService = (LogService) IPProxyServiceApplication
						.getServiceBroker().acquireService("LOG");

			}
		} catch (Exception e) {
			System.out.println("NO LogService Loaded");
			return;
		}

		PaneLogAttribute attribute = new PaneLogAttribute();

		// multi-line error -> split lines into multiple log messages
		StringTokenizer messageTokens = new StringTokenizer(message, "\r\n");

		// Each line repeats the layer and event attributes. Blank lines are skipped because
		// consecutive delimiters yield no token.
		while (messageTokens.hasMoreTokens()) {

			attribute.append(GpakLayerLogConstants.Attribute_LAYER,
					GpakLayerLogConstants.Layer);

			if (event != null) {
				attribute.append(GpakLayerLogConstants.Attribute_EVENT, event);
			}

			attribute.append(null, messageTokens.nextToken());
			attribute.newLine();
		}

		// All lines go out in one log call at level 1 << 2, that is 4, even when the message
		// produced no lines.
		logService.log(1 << 2, attribute, throwable);
	}

	/**
	 * message must not be null, since StringTokenizer throws on a null string.
	 */
	public static void log(String message) {
		internallog(null, message, null);
	}

	/**
	 * The attribute is flattened to text first, so any line breaks in it become separate log
	 * lines.
	 */
	public static void log(PaneLogAttribute logAttribute) {
		internallog(null, logAttribute.toString(), null);
	}

	public static void logStackTraceOfThrowable(Throwable throwable) {
		internallog(GpakLayerLogConstants.Value_Exception,
				ThrowableStackTrace.toString(throwable), throwable);
	}

	public static void logThreadStatus(String threadName, String operationId) {
		PaneLogAttribute attribute = new PaneLogAttribute();
		attribute.append(GpakLayerLogConstants.Attribute_THREAD, threadName);
		internallog(operationId, attribute.toString(), null);
	}

	/**
	 * Get the resource string corresponding to the message code provided.
	 * 
	 * @param messageCode
	 *            message code of the resource key
	 * @return the resource string
	 * @see LogMessage#getMessageForCode
	 */
	public static String getResource(String messageCode) {
		return LogMessage.getMessageForCode(messageCode);
	}

}
