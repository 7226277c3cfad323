/*
 * Static logging front end shared by all callers: every public method turns its input into text
 * and passes it to logInternal. logInternal drops everything until setEnabled(true) is called,
 * acquires the "LOG" service from the proxy's service broker on first use, and writes one entry
 * line per line of text.
 */
package net.rim.ippp.a.b.g.w.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class LogUtil {
	/**
	 * Acquired from the service broker by initLogService; it stays null if acquisition throws, and
	 * logInternal then returns without logging.
	 */
	public static LogTarget2 logService;

	public static boolean initialized = false;

	public static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		LogUtil.enabled = enabled;
	}

	/**
	 * Only a successful call sets initialized; after an exception it stays false, so the next
	 * logInternal call tries again.
	 */
	public static void initLogService() {
		try {
			if (logService == null) {
				logService = (LogTarget2) IPProxyServiceApplication
						.getServiceBroker().acquireService("LOG");
			}
		} catch (Exception ex) {
			System.out.println("NO LogService Loaded");
			return;
		}
		initialized = true;
	}
	
	private static void logInternal(int level, String key, String value, Throwable t) {
		if (!enabled) return;
		if (!initialized) {
			initLogService();
		}
		if (logService == null) {
			return;
		}
		
		PaneLogAttribute attrs = new PaneLogAttribute();
		
		// each line of the value becomes its own log entry
		if (value != null) {
			// StringTokenizer treats CR and LF as delimiters and skips empty tokens, so
			// "a\r\n\r\nb" gives two lines, a and b, each repeating the layer and optional event
			// key.
			StringTokenizer st = new StringTokenizer(value, "\r\n");
			String token;
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				attrs.append(LogKeys.LAYER_KEY, LogKeys.appId);
				if (key != null) {
					attrs.append(LogKeys.EVENT_KEY, key);
				} 
				attrs.append(null, token);
				attrs.newLine();
			}
		}

		// A null value still reaches this call, with an empty attribute set.
		logService.log(level, attrs, t);
	}
	
	public static void logInfo(String s) {
		logInternal(4, null, s, null);
	}
	
	public static void logEvent(String pin, String layerId, String message) {
		PaneLogAttribute attrs = new PaneLogAttribute();
		attrs.append(LogKeys.LAYER_KEY, "BBIM");
		
		if (pin != null && pin.length() > 0) {
			DeviceMappingCache cache = DeviceMappingCache.getInstance();
			String mappedPin = cache.lookupPin(pin, false);
			if (mappedPin != null && mappedPin.length() > 0) {
				attrs.append(LogKeys.DEVICE_PIN, mappedPin);
			}
			String mappedUserId = cache.lookupUserId(pin, false);
			if (mappedUserId != null && mappedUserId.length() > 0) {
				attrs.append(LogKeys.USER_ID, mappedUserId);
			}
			
			// The raw pin is added only when both lookups return null; an empty-string result
			// blocks it, so lookupPin returning "" with lookupUserId null logs no pin at all.
			if (mappedPin == null && mappedUserId == null && pin != null) {
				attrs.append(LogKeys.DEVICE_PIN, pin);
			}
		}
		if (message != null) {
			attrs.append(LogKeys.MESSAGE_KEY, message);
		}

		// layerId is passed as the key, so it is written under EVENT_KEY on every line.
		logInternal(4, layerId, attrs.toString(), null);
	}
	
	public static void logMessage(int level, String s) {
		logInternal(level, null, s, null);
	}
	
	public static void logAttributes(int level, PaneLogAttribute attrs) {
		logInternal(level, null, attrs.toString(), null);
	}
	
	public static void logException(int level, Throwable ex) {
		logInternal(level, LogKeys.EXCEPTION_KEY, StackTraces.stackTraceToString(ex), ex);
	}
	
	public static void logAttribute(int level, String key, String value) {
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.append(LogKeys.THREAD_KEY, key);
		// The key argument is stored under THREAD_KEY, and value becomes the event key in
		// logInternal.
		logInternal(level, value, pla.toString(), null);
	}
	
	public static String formatKey(String key) {
	
		return LogMessage.localize(key);
	}
}
