/*
 * Static front end that sends text to the "LOG" service obtained from the service broker. Every
 * public log method funnels into write. write does nothing until setEnabled(true), acquires the
 * service on first use, and builds a PaneLogAttribute with one line per CR/LF-separated piece of
 * the message.
 */
package net.rim.ippp.logging4;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyLog 
{
	public static LogTarget2 logService = null;
	public static boolean initialized = false;
	
	public static boolean enabled = false;
	
	public static void setEnabled(boolean enabled)
	{
		ProxyLog.enabled = enabled;
	}
	
	public static void initService()
	{
		try
		{
			// Keeps an already-acquired service, so only the first successful call goes to the
			// broker.
			if(logService == null)
				logService = (LogTarget2)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
		}
		catch (Exception e)
		{
			// initialized stays false after a failure, so the next write tries the lookup again.
			System.out.println("NO LogService Loaded"); return;
		}
		
		initialized = true;
	}
	
	
	private static void write(int level, String event, String msg, Throwable e)
	{
		if(!enabled)
			return;
		
		if(!initialized)
		{
			initService();
		}

		if(logService == null)
			return;

		PaneLogAttribute attribute = new PaneLogAttribute();
	    if (msg != null) 
	    {
	    	// CR and LF are both delimiters, so blank lines produce no pane line. A null msg still
	    	// logs an empty pane.
	    	StringTokenizer st = new StringTokenizer(msg, "\r\n");
	    	while (st.hasMoreTokens()) 
	    	{
		    	// Every line repeats the layer label and, when present, the event tag.
		    	attribute.append(LogKeys.layerKey, LogKeys.label);
			    if (event != null)
			    	attribute.append(LogKeys.eventKey, event);
	    		attribute.append(null,st.nextToken());
	    		attribute.newLine();
	    	}
	    }
	    
		logService.log(level, attribute, e);

	}

	public static void log(String msg) {
		// Logs at level 4 by default.
		write(4, null, msg, null);
	}
	public static void log(int level, String msg) {
		write(level, null, msg, null);
	}
	public static void log(int level, PaneLogAttribute attribute) {
		write(level, null, attribute.toString(), null);
	}
	public static void log(int level, Throwable t) {
		write(level, LogKeys.exceptionKey, StackTraces.stackTraceToString(t), t);
	}

	/**
	 * The name becomes a thread tag in the text, and msg becomes the event tag on that line.
	 */
	public static void log(int level, String name, String msg) 
	{
		PaneLogAttribute attribute = new PaneLogAttribute();
		attribute.append(LogKeys.threadKey, name);
		write(level, msg, attribute.toString(), null);
	}
	
	public static String localize(String msg)
	{
		return LogMessage.localize(msg);
	}

}
