/*
 * Writes application log entries through a log service that it fetches lazily from the proxy
 * service broker and caches in a static field. Every public method funnels into internallog.
 * internallog splits the message into lines and adds the layer, the optional event and the line
 * text to one attribute set for each line. It then sends the whole set in a single log call with
 * the level and throwable.
 */
package net.rim.application.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ApplicationLogger 
{
	 
	/**
	 * Fetched on first use and reused afterwards; it stays null while fetching fails, so each
	 * later call tries again.
	 */
	private static LogTarget2 logService = null;
	
	private static void internallog(int level, String layer, String event, String message, Throwable t) 
	{
		try 
		{
			if( logService == null )
			{
				logService = (LogTarget2)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		} 
		catch( Exception e ) 
		{
			System.out.println("NO LogService Loaded");
			// If the broker throws, the entry is dropped after a console notice and nothing is
			// rethrown.
			return;
		}

		PaneLogAttribute att = new PaneLogAttribute();
		if (message != null) 
		{
			// one log entry per line of the message
			StringTokenizer tok = new StringTokenizer(message,"\r\n");
			// Runs of separators count as one, so "a\r\n\r\nb" gives two lines; a null message or
			// one made only of separators logs an empty attribute set.
			while (tok.hasMoreTokens()) 
			{
				att.addAttribute(ApplicationLogConstants.layerKey, layer);
				if (event != null) 
					att.addAttribute(ApplicationLogConstants.eventKey, event);
				att.addAttribute(null, tok.nextToken());
				att.newLine();
			}
		}

		logService.log(level, att, t);
	}

	public static void log(int level, String applet, String message) 
	{
		internallog(level, applet, null, message, null);
	}

	public static void log(String applet, PaneLogAttribute poo) 
	{
		// The attribute set is rendered to text at level 4 and then split back into lines like any
		// message.
		internallog(4, applet, null, poo.toString(), null);
	}

	public static void logStackTraceOfThrowable(String reason, Throwable t) 
	{
		// Logs at level 1, with the reason in the layer slot, the exception key as the event and
		// the stack trace text as the message.
		internallog(1, reason, ApplicationLogConstants.exceptionKey, StackTraces.stackTraceToString(t), t);
	}

	public static String getResource(String message) 
	{
		return LogMessage.localize(message);
	}

}
