/*
 * Static wrappers that call the inherited ApplicationLogger overloads, inserting
 * IPProxyServiceApplicationLogConstants.applicationName as the name argument so callers never pass
 * it themselves.
 */
package net.rim.application.ipproxyservice.logging;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class IPProxyServiceApplicationLogger extends ApplicationLogger
{
	/**
	 * Log a message under the application name.
	 */
	public static void log(int prefix, String message)
	{
		// The name is read at each call, so assigning applicationName later affects every log call
		// made after that.
		log(prefix, IPProxyServiceApplicationLogConstants.applicationName, message);
	}

	/**
	 * Log the attributes under the application name.
	 */
	public static void log(PaneLogAttribute attribute)
	{
		log(IPProxyServiceApplicationLogConstants.applicationName, attribute);
	}

	/**
	 * Log the stack trace of a Throwable under the application name.
	 */
	public static void logStackTraceOfThrowable(Throwable thrown)
	{
		logStackTraceOfThrowable(IPProxyServiceApplicationLogConstants.applicationName, thrown);
	}
}
