/*
 * Routes SRPH log output to the LOG service, which is fetched from the application's service
 * broker on the first log call. Each message is written as PaneLogAttribute rows, one row per line
 * of text.
 */
package net.rim.ippp.server.core.protocols.srph.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Common central handling of logging primitives
 */
public class LogHelper {

	public static LogTarget2 logService;
	public static boolean initialized = false;

	public static void init() {
		try {
			if (logService == null) {
				logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		} catch(Exception e) {
			// On failure, initialized stays false, so every later call through log() tries the
			// service lookup again.
			System.out.println("NO LogService Loaded");
			return;
		}

		initialized = true;
	}

	private static void log(int level, String s, String s1, Throwable throwable) {
		if(!initialized) {
			init();
		}

		//Check if LogService didn't get initialized properly
		if (logService == null) {
			// Without a service, the message is silently dropped.
			return;
		}

		PaneLogAttribute attribute = new PaneLogAttribute();

		if (s1 != null) {
			// Each line of s1, split on CR and LF, becomes its own row carrying the layer tag and,
			// if given, the event key. Empty lines are dropped. A null s1 still logs an empty
			// attribute.
			for (StringTokenizer tokenizer = new StringTokenizer(s1, "\r\n"); tokenizer
			.hasMoreTokens();) {
				attribute.append(LogTags.layerKey, LogTags.defaultTag);
				if (s != null) {
					attribute.append(LogTags.eventKey, s);
				}
				attribute.append(null, tokenizer.nextToken());
				attribute.newLine();
			}
		}

		logService.log(level, attribute, throwable);
	}

	public static void logMessage(String msg) {
		log(4, null, msg, null);
	}

	public static void logTagged(int level, String tagged) {
		logService.log(level, tagged, null);
	}

	public static void logAttribute(int level, PaneLogAttribute attr) {
		log(level, null, attr.toString(), null);
	}

	public static void logException(int level, Throwable t) {
		log(level, LogTags.exceptionKey, StackTraces.stackTraceToString(t), t);
	}

	public static void logWithTag(int level, String tag, String event) {
		PaneLogAttribute a = new PaneLogAttribute();
		a.append(LogTags.threadKey, tag);
		log(level, event, a.toString(), null);
	}
	
	public static String formatKey(String s) {
		return LogMessage.localize(s);
	}

}
