/*
 * Routes application log messages to a log service taken from the IP proxy service broker and
 * cached in a static field. Every public entry point funnels into internallog with a fixed level
 * or key resource. Multi-line text is split so that each line becomes its own tagged entry in a
 * single PaneLogAttribute.
 */
package net.rim.application.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging.at.Logger2;
import net.rim.ippp.logging.at.TextSanitizer;
import net.rim.ippp.util.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ApplicationLogger {

	private static Logger2 logService;

	private static void internallog(int level, String resource, String keyRes,
			String msg1, Throwable t) {
		try {
			// The service is acquired on first use and then reused; if acquisition throws, the
			// message is reported as lost and dropped, and the next call tries again.
			if (logService == null)
				logService = (Logger2) IPProxyServiceApplication
						.getServiceBroker().acquireService("LOG");
		} catch (Exception e1) {

			System.out.println("NO LogService Loaded");
			return;

		}
		PaneLogAttribute toLog = new PaneLogAttribute();

		if (msg1 != null) {
			// Both CR and LF act as separators, so "a\r\nb" yields two lines, each carrying the
			// resource and optional key resource; a null message still logs an empty attribute
			// with the throwable.
			StringTokenizer st = new StringTokenizer(msg1, "\r\n");
			while (st.hasMoreTokens()) {				

				toLog.add(ApplicationLogConstants.RESOURCE, resource);
				if (keyRes != null)
					toLog.add(ApplicationLogConstants.KEY_RESOURCE, keyRes);
				toLog.add(null, st.nextToken());
				toLog.newLine();
			}
		}
		logService.log(level, toLog, t);
	}

	public static void log(int level, String resource, String msg) {
		internallog(level, resource, null, msg, null);
	}

	public static void log(String resource, PaneLogAttribute p) {
		internallog(4, resource, null, p.toString(), null);
	}

	public static void logStackTraceOfThrowable(String resource, Throwable t) {
		internallog(1,
				resource,
				ApplicationLogConstants.STACK_TRACE,
				StackTraces.stackTraceToString(t), t);
	}
	
	public static String getResource(String key){
		return TextSanitizer.resolve(key);
	}

}
