/*
 * Static logging helper for the IM layer. Every public log method builds its message text and
 * passes it to internallog. internallog drops the message unless setLogging(true) has been called,
 * and otherwise hands it to write. On its first use, write gets the log service from the service
 * broker. It then emits each line of the message with the layer and the optional event prepended.
 */
package net.rim.protocol.im.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logging helper for the IM layer; writes to the shared log service.
 */
public class IMLogger
{

	protected static LogService logService;
	/**
	 * If acquiring the service throws, this stays false and the next write tries again. If the
	 * broker returns null without throwing, it becomes true and no later write retries.
	 */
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
			//Logging not started.
			System.out.println("NO LogService Loaded");
			return;
		}
		initialized = true;
	}

	private static void internallog(int level, String triggerValue, String msg, Throwable t)
	{
		// The flag starts as false, so nothing is written until setLogging(true) is called.
		if (!logging)
			return;
		write(level, IMLogConstants.Layer, triggerValue, msg, t);
	}

	/**
	 * Writes msg to the log service, acquired on first use, with the layer and event on each line.
	 */
	protected static void write(int level, String layer, String triggerValue, String msg, Throwable t)
	{
		if (!initialized)
		{
			//if it's not initialized, initialize
			init();
		}
		if (logService == null)
		{
			//if not initialized by now, give up
			return;
		}
		PaneLogAttribute att = new PaneLogAttribute();
		if (msg != null)
		{
			// StringTokenizer skips empty tokens, so blank lines vanish. For example, "a\r\n\r\nb"
			// gives two log lines, "a" and "b", each prefixed with the layer and the event.
			StringTokenizer stk = new StringTokenizer(msg, "\r\n");
			while (stk.hasMoreTokens())
			{
				att.append(IMLogConstants.Attribute_LAYER, layer);
				if (triggerValue != null)
					att.append(IMLogConstants.Attribute_EVENT, triggerValue);
				att.append(null, stk.nextToken());
				att.newLine();
			}
		}
		// Even a null msg reaches the service, as an empty attribute with the throwable.
		logService.log(level, att, t);
	}

	public static void log(String msg)
	{
		internallog(LogService.LEVEL_DEBUG, null, msg, null);
	}

	public static void log(String identifier, String triggerType, String msg)
	{
		PaneLogAttribute att = new PaneLogAttribute();
		att.append(IMLogConstants.Attribute_LAYER, "BBIM");
		if (identifier != null && identifier.length() > 0)
		{
			DeviceMappings dm = DeviceMappings.getInstance();
			String pin = dm.getPin(identifier, false);
			if (pin != null && pin.length() > 0)
			{
				att.append(IMLogConstants.Attribute_DEVICEPIN, pin);
			}
			String userID = dm.getUserId(identifier, false);
			if (userID != null && userID.length() > 0)
			{
				att.append(IMLogConstants.Attribute_USERID, userID);
			}
			// The raw identifier is logged as the pin only when both lookups return null. Empty
			// strings returned by a lookup do not trigger this.
			if (pin == null && userID == null && identifier != null)
			{
				att.append(IMLogConstants.Attribute_DEVICEPIN, identifier);
			}
		}
		if (msg != null)
			att.append(IMLogConstants.Attribute_MESSAGE, msg);
		internallog(LogService.LEVEL_DEBUG, triggerType, att.toString(), null);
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
		// The stack trace text is written line by line, and the throwable itself is also passed on
		// to the service.
		internallog(level, IMLogConstants.Value_Exception, ThrowableStackTrace.toString(t), t);
	}

	public static void logThreadStatus(int level, String threadName, String statusMessage)
	{
		PaneLogAttribute att = new PaneLogAttribute();
		att.append(IMLogConstants.Attribute_THREAD, threadName);

		internallog(level, statusMessage, att.toString(), null);
	}

	public static String getResource(String key)
	{
		return SharedLogger.getResource(key);
	}
}
