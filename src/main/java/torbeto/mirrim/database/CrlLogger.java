/*
 * Gives the CRL log tag a switchable logger. A static flag, read once at class load from the
 * application.handler.crl.logging property, gates message logging, and setEnabled can change it
 * later. Messages go through logMessageAt to the inherited log method with the CRL tag.
 */
package torbeto.mirrim.database;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

public class CrlLogger extends HandlerLogger
{
	private static boolean enabled;
	private static final String logTag = "CRL";
	private static final String enabledPropertyKey = "application.handler.crl.logging";
	/**
	 * Always logs at LogService.LEVEL_DEBUG; use logMessageAt for other levels.
	 */
	public static void logMessage(String message)
	{
try
{
if(enabled)
	{
	logMessageAt(LogService.LEVEL_DEBUG,message);
	}
}
catch(IllegalArgumentException e)
{
throw e;
}
catch(NullPointerException ee)
{
throw ee;
}
	}
	public static void logMessageAt(int level, String message)
	{
try
{
if(enabled)
	{
	log(level,logTag,message);
	}
}
catch(NullPointerException e)
{
throw e;
}
catch(IndexOutOfBoundsException ee)
{
throw ee;
}
	}
	/**
	 * Does not check enabled, so stack traces are logged even while messages are turned off.
	 */
	public static void logStackTrace(Throwable thrown)
	{
try
{
logStackTraceOfThrowable(logTag,thrown);
}
catch(NullPointerException e)
{
throw e;
}
catch(IndexOutOfBoundsException ee)
{
throw ee;
}
	}
	public static boolean isEnabled()
	{
try
{
return enabled;
}
catch(IllegalArgumentException e)
{
throw e;
}
catch(NullPointerException ee)
{
throw ee;
}
	}
	public static void setEnabled(boolean enabledFlag)
	{
try
{
enabled = enabledFlag;
}
catch(NullPointerException e)
{
throw e;
}
catch(IllegalArgumentException ee)
{
throw ee;
}
	}
	static
	{
	enabled = false;
	// Any Throwable from the property lookup is swallowed, which leaves logging off.
	try
	{
	enabled = RimPublicProperties.getInstance().getBooleanProperty("application.handler.crl.logging",false);
	}
	catch(Throwable thrown)
	{
	}
	}
}
