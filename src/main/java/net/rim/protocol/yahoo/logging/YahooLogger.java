/*
 * Routes every Yahoo log call through internallog, which drops the call while logging is off and
 * otherwise passes it to the inherited write, tagged with the Yahoo layer name. The public methods
 * differ only in the level they use and in how they build the message and the trigger value.
 */
package net.rim.protocol.yahoo.logging;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Logging helper for the Yahoo layer; writes through the IM layer's logger, with the Yahoo layer's
 * name and its own switch.
 */
public class YahooLogger extends IMLogger
{
	/**
	 * Off until setLogging(true) is called, so every log call before that does nothing.
	 */
	protected static boolean logging = false;

	/**
	 * Turns logging on or off.
	 * @param isLog
	 */
	public static void setLogging(boolean isLog)
	{
		logging = isLog;
	}

	private static void internallog(int level, String triggerValue, String msg, Throwable t)
	{
		if (!logging)
			return;
		write(level, YahooLogConstants.Layer, triggerValue, msg, t);
	}

	public static void log(String msg)
	{
		// The overload without a level logs at LEVEL_DEBUG.
		internallog(LogService.LEVEL_DEBUG, null, msg, null);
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
		// The full stack trace text becomes the message, with the Exception value as the trigger.
		internallog(level, YahooLogConstants.Value_Exception, ThrowableStackTrace.toString(t), t);
	}

	public static void logThreadStatus(int level, String threadName, String statusMessage)
	{
		PaneLogAttribute att = new PaneLogAttribute();
		att.append(YahooLogConstants.Attribute_THREAD, threadName);

		// Here statusMessage is passed as the trigger value, and the thread-name attribute becomes
		// the message.
		internallog(level, statusMessage, att.toString(), null);
	}
}
