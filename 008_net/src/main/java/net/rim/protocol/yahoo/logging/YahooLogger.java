package net.rim.protocol.yahoo.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logging helper for the Yahoo layer; writes to the shared log service while the layer's logging
 * is on.
 */
public class YahooLogger
{
	protected static LogService logService;
	protected static boolean initialized = false;
	protected static boolean logging = false;

	/**
	 * Turns logging on or off.
	 * @param isLog
	 */
	public static void setLogging(boolean isLog)
	{
		logging = isLog;
	}

	protected static void init()
	{
		try
		{
			if (logService == null)
			{
				logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		}
		catch (Exception e)
		{
			System.out.println("NO LogService Loaded");
			return;
		}
		initialized = true;
	}

	private static void internallog(int level, String triggerValue, String msg, Throwable t)
	{
		if (!logging)
			return;
		if (!initialized)
		{
			init();
		}
		if (logService == null)
		{
			return;
		}
		PaneLogAttribute att = new PaneLogAttribute();
		if (msg != null)
		{
			StringTokenizer stk = new StringTokenizer(msg, "\r\n");
			while (stk.hasMoreTokens())
			{
				att.append(YahooLogConstants.Attribute_LAYER, YahooLogConstants.Layer);
				if (triggerValue != null)
					att.append(YahooLogConstants.Attribute_EVENT, triggerValue);
				att.append(null, stk.nextToken());
				att.newLine();
			}
		}
		logService.log(level, att, t);
	}

	public static void log(String msg)
	{
		internallog(4, null, msg, null);
	}

	public static void log(int level, String msg)
	{
		internallog(level, null, msg, null);
	}

	public static void log(int level, PaneLogAttribute attributes)
	{
		internallog(level, null, attributes.toString(), null);
	}

	public static void logStackTraceOfThrowable(int level, Throwable t)
	{
		internallog(level, YahooLogConstants.Value_Exception, ThrowableStackTrace.toString(t), t);
	}

	public static void logThreadStatus(int level, String threadName, String statusMessage)
	{
		PaneLogAttribute att = new PaneLogAttribute();
		att.append(YahooLogConstants.Attribute_THREAD, threadName);

		internallog(level, statusMessage, att.toString(), null);
	}

	public static String getResource(String key)
	{
		return SharedLogger.getResource(key);
	}
}
