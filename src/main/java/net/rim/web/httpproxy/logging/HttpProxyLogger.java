package net.rim.web.httpproxy.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogMessage;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class HttpProxyLogger
{
	
	/** The logging service. */
	private static LogService logService;

	/**
	 * Method internallog.
	 * 
	 * @param logLevel
	 * @param layer
	 * @param event
	 * @param message
	 * @param t
	 *            [IN] Throwable to be logged.
	 */
	private static void internallog(final int logLevel, final String layer, final String event, final String message, final Throwable t){

		// Check if a Log Service is loaded or not
		try
		{
			// The service is looked up on first use and kept for all later calls.
			if (logService == null)
			{
				logService  = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		} catch (Exception ex)
		{
			// If the lookup throws, this message is dropped after a console notice.
			System.out.println ("NO LogService Loaded");
			return;
		}
		final PaneLogAttribute pane = new PaneLogAttribute();

		// Each CR- or LF-separated line becomes its own pane line, prefixed by the layer and, if
		// given, the event. Empty lines yield no token, and an empty message still logs an empty
		// pane.
		final StringTokenizer _st = new StringTokenizer(message, "\r\n");
		while (_st.hasMoreTokens() == true)
		{
			pane.append(HttpProxyLogConstants.Attribute_LAYER, layer);
			if (event != null)
			{
				pane.append(HttpProxyLogConstants.Attribute_EVENT, event);
			}
			pane.append(null, _st.nextToken());
			pane.newLine();
		}
		logService.log(logLevel, pane, t);
	}

	/**
	 * @param logLevel
	 * @param message
	 */
	public static void log(final int logLevel, final String message){

		internallog(logLevel, HttpProxyLogConstants.Attribute_HTTPPROXY, null, message, null);
	}

	/**
	 * @param msg
	 */
	public static void log(final PaneLogAttribute msg){

		// The pane's text is split into lines again and logged at the fixed level 4.
		internallog(4, HttpProxyLogConstants.Attribute_HTTPPROXY, null, msg.toString(), null);
	}

	/**
	 * Convenience method to provide easy access to logging a Throwable.
	 * 
	 * @param t
	 *            [IN] Throwable to be converted to string and logged.
	 */
	public static void logStackTraceOfThrowable(final Throwable t){

		// Logged at level 1 with the Exception event; both the trace text and the Throwable itself
		// are passed on.
		internallog(1, HttpProxyLogConstants.Attribute_HTTPPROXY, HttpProxyLogConstants.Value_Exception,
				ThrowableStackTrace.toString(t), t);
	}

	/**
	 * get message for a specified resource code
	 */
	public static String getResource(final String resourceCode){

		return LogMessage.getMessageForCode(resourceCode);
	}
}
