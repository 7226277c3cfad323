package net.rim.shared;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 *
 * This is the centralized repository for all "log" methods for alert and logging
 * activity
 *
 */
public class SharedLogger {

	/**
	 * Log Pre-Fix string for messages that are "internal" or "low-level"
	 */
	public static final String logPrefix = getResource("LAYER") + " = SCM, ";

	// if LogService is null, we have no logging at all
	private static LogService logService = null;

	/**
	 * Internal logging method. Splits the message into lines and writes them to
	 * the log as a PaneLogAttribute; no validation done.
	 *
	 * @param level
	 * @param header
	 *            not used
	 * @param message
	 * @param possible_exception_log_object
	 *            not used
	 *
	 * This method is "private" to everyone other than SharedLogger
	 */
	private static void internallog(int level, String header, String message, boolean possible_exception_log_object) {
	    // if LogService is null at this point, it might not have been loaded yet
	    // try to load it
	        if (logService == null) {
	            // The service is looked up again on every call while it is still null. If the
	            // lookup throws, a line goes to standard output and the message is dropped.
	            try {
	                logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
	            } catch (Exception e) {
	                System.out.println("NO LogService Loaded");
	                return;
	            }
	        }

		// A message is written only when its level is at or below the service's level. A level-1
		// message therefore passes whenever a level-2 message would.
		if (isLoggingEnabled(level)) {
			PaneLogAttribute log_attribute = new PaneLogAttribute();

			// Break the text into lines so we get a clean display on the interface side
			StringTokenizer st = new StringTokenizer(message, "\r\n");
			// StringTokenizer treats '\r' and '\n' as separate delimiters and never returns empty
			// tokens. CRLF pairs and blank lines add no empty rows, and an empty message gives an
			// attribute with no lines.
			while (st.hasMoreTokens()) {
				log_attribute.appendPair(null, st.nextToken());
				log_attribute.newLine();
			}
			logService.logObject(level, log_attribute);
		}
	}

	/**
	 * Write a prefixed message to the log at the given level.
	 */
	public static void log(int level, String message) {
	    // attempt to load the LogService if it is null for some reason
            try {
                // attempt to load it if it is null
                if (logService == null) {
                    // The service is looked up again on every call until one is obtained. A failed
                    // lookup drops this message after printing to standard output.
                    logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                }
            } catch (Exception e) {
                System.out.println("NO LogService Loaded");
                return;
            }

                if (isLoggingEnabled(level)) {

                    // The 512 is only the starting capacity. Longer messages still fit because the
                    // builder grows.
                    StringBuilder sb = new StringBuilder(512).append(logPrefix).append(message);

                    // Log the object
                    logService.logObject(level, sb.toString());
                }
        }

        /**
         * Unlike log(int, String), the builder's text is written as is, without logPrefix.
         */
        public static void log(int level, StringBuilder sb) {
            // attempt to load the LogService if it is null for some reason
            try {
                // attempt to load it if it is null
                if (logService == null) {
                    logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                }
            } catch (Exception e) {
                System.out.println("NO LogService Loaded");
                return;
            }

                if (isLoggingEnabled(level)) {
                    // Log the object
                    logService.logObject(level, sb.toString());
                }
        }

       /**
         * Writes a prefixed message as the top line of the log.
         */
        public static void setTopLine(String message) {
            // attempt to load the LogService if it is null for some reason
            try {
                // attempt to load it if it is null
                if (logService == null) {
                    logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                }
            } catch (Exception e) {
                System.out.println("NO LogService Loaded");
                return;
            }

            StringBuilder sb = new StringBuilder(512).append(logPrefix).append(message);

            // Level 0 is passed and isLoggingEnabled is not consulted. The top line is therefore
            // written whenever a service was obtained.
            logService.logText(LogService.LEVEL_FATAL, sb.toString());
        }

        public static void appendTopLine(String message) {
            // This does not look the service up. An earlier logging call must already have set
            // logService.
            logService.appendTopLine(message);
        }

	/**
	 * Write contents of PaneLogAttribute object to the 'PaneLog'
	 * Useful for creating tabular "report-like" information, typically for
	 * showing problem parameters and details
	 */
	public static void log(int level, PaneLogAttribute logAttributeObject) {
		// The attribute is flattened to text here and then split back into lines by internallog.
		internallog(level, null, logAttributeObject.toString(), false);
	}

     // Throwable has same fields so same routine can be used for exceptions or errors.
	public static void logIfEnabled(int level, Throwable exception) {
		// isEnabled is the same test as isLoggingEnabled.
		if (!isEnabled(level))
			return;
		else
                    log(level, exception);
	}

 	/**
 	 * No service lookup happens here. Until some other call has obtained the service,
 	 * isLoggingEnabled is false and nothing is written.
 	 */
 	public static void log(int level, Throwable exception) {
		if (isLoggingEnabled(level))
                    logService.logObject(level, ExceptionFormatter.formatStackTrace(exception));
	}

        /**
         * Level 1 is the level the other methods here use for failures.
         */
        public static void logStackTraceOfThrowable(Throwable exception) {
            // log the exception at error level in the PaneLog
            log(LogService.LEVEL_ERROR, exception);
        }

	public static void logThreadStatus(String category, String message) {
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.appendPair(category, message);
		pla.newLine();
		StringBuilder sb = new StringBuilder(pla.toString()); // extra overhead, but OK for now
		internallog(LogService.LEVEL_DEBUG, message, sb.toString(), false);
	}

	/**
	 * Look up value of a message from lexicon
	 *
	 * @param key
	 *            -- key to lookup
	 * @return rv -- Globalized version of key as found in lexicon file, or ""
	 */
	public static String getResource(String key) {
		// A key with no translation gives "" rather than null. logPrefix is built from "LAYER"
		// when the class loads.
		String rv = LogEvent.translate(key);
		return rv == null ? "" : rv;
	}

	/**
	 * Determines if we should log the given message.
	 */
	public static boolean isLoggingEnabled(int level) {
	    // False whenever no log service has been obtained yet, whatever the level.
	    if((logService != null) && (level <= logService.getLevel())) {
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Determines if we should log the given message.
	 */
	public static boolean isEnabled(int level) {
		return isLoggingEnabled(level);
	}

	/**
	 * Attempt to find the best description message for any Throwable
	 */
	public static String getDescription(Throwable t) {
		// A null Throwable gives "Null". A null or empty message falls back to toString(), which
		// starts with the class name.
		String reason = null;
		if (t == null) {
			reason = "Null";
		}
		else {
			reason = t.getMessage();
			if (reason == null || reason.length() == 0) {
				reason = t.toString();
			}
		}
		return reason;
	}
}
