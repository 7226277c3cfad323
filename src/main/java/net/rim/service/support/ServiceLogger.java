package net.rim.service.support;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Utility class for logging service information.
 */
public class ServiceLogger {
	/**
	 * Acquired on the first log call and then reused for every later call.
	 */
	private static LogService logService = null;

	/**
	 * Log stack trace of exception throwable at level 4.
	 * 
	 * @param event			The classification of the error.
	 * @param logString		The string to log.
	 * @param e				Throwable corresponding to exception.
	 */
	private static void logError(String event, String logString, Throwable e) {
		internallog(
			4,
			event,
			logString,
			e);
	}

	/**
	 * Log information to the log at the given priority level.
	 * @param logLevel The level of this message.
	 */
	private static void internallog(
		int logLevel,
		String event,
		String logString,
		Throwable e) {
		// A failure to acquire the service is reported only on standard output; no exception
		// leaves this block.
		try {
			// get service via servicebroker

			if (logService == null) {

				logService = (LogService) (IPProxyServiceApplication.getServiceBroker()).acquireService("LOG");

			}
		} catch (Exception ex) {
			System.out.println("NO LogService Loaded");
		}
		if (logService == null) {
			return;
		}

		PaneLogAttribute logger = new PaneLogAttribute();
		// Each CR- or LF-separated line becomes its own pane line, e.g. "a\r\nb" gives "a" and
		// "b". Consecutive delimiters produce no token, so blank lines vanish.
		StringTokenizer st = new StringTokenizer(logString, "\r\n");

		while(st.hasMoreTokens()){
			// Every line repeats the layer pair and, when given, the event pair, so each output
			// line stands on its own.
			logger.appendPair(ResourceKeys.LAYER_KEY, "SCM");

			if (event != null)
				logger.appendPair(ResourceKeys.EVENT_KEY, event);

			logger.appendPair(null, st.nextToken());
			logger.newLine();
		}
		// The throwable may be null; plain text logs pass null here.
		logService.logThrowable(logLevel, logger, e);
	}

	/**
	 * Log information at level 4.
	 * 
	 * @param logString the string to log.
	 */
	public static void log(String logString) {
		log(LogService.LEVEL_DEBUG, logString);
	}

	/**
	 * Log information with given priority.
	 * 
	 * @param logLevel the priority of the log event
	 * @param logString the string to log.
	 */
	public static void log(int logLevel, String logString) {
		internallog(logLevel, null, logString, null);
	}

	/**
	 * Log the contents of the given PaneLogAttribute at level 4.
	 * 
	 * @param logPane The PaneLogAttribute to log.
	 */
	public static void logAttribute(PaneLogAttribute logPane) {
		log(LogService.LEVEL_DEBUG, logPane);
	}

	/**
	 * Log the contents of the given PaneLogAttribute.
	 * 
	 * @param logLevel the priority of the log event.
	 * @param logPane The  PaneLogAttribute to log.
	 */
	public static void log(int logLevel, PaneLogAttribute logPane) {
		// The pane is flattened to text and split again on line breaks, so each of its lines gets
		// its own layer pair.
		internallog(logLevel, null, logPane.toString(), null);
	}

	/**
	 * Log stack trace of exception throwable at level 4.
	 * 
	 * @param throwable		The Throwable object that contains exception info.
	 */
	public static void logStackTraceOfThrowable(Throwable throwable) {
		// The throwable is passed both as formatted stack-trace text and as itself, tagged with
		// the exception event.
		logError(ResourceKeys.EXCEPTION_KEY,
				ExceptionFormatter.getStackTrace(throwable),
				throwable);

	}
	
	/**
	 * Returns the message localized for the default Locale.
	 * @param stringPrefix the resource key.
	 * 
	 * @return Localized message.
	 */
	public static String getResource(String stringPrefix){
		return LogEvent.translate(stringPrefix);
	}
}
