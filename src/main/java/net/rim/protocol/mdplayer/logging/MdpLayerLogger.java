/*
 * Writes MDP layer messages to the shared log service, acquired lazily from the application's
 * service broker. Every public method funnels into internallog, which splits the text into lines,
 * tags each with the layer name and an optional event, and logs the whole block with any
 * throwable.
 */
package net.rim.protocol.mdplayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogMessage;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerLogger {
	
	
	private static LogService logService;
	
	
	private static void internallog(String event, String message, Throwable caughtThrowable) 
	{
		
		try {
			// The service is fetched once and cached in the static field; if acquiring it throws,
			// a notice goes to the console and this message is dropped.
			if(logService == null)
			{
				logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG"); 
			}
		}
		catch (Exception e) {
			System.out.println("NO LogService Loaded");
			return;
		}  
		
		PaneLogAttribute attribute = new PaneLogAttribute();
	
		// Splitting on CR and LF gives one pane line per text line; blank lines are skipped, and
		// an empty message logs an empty attribute.
		StringTokenizer st = new StringTokenizer(message,
				"\r\n");
		while (st.hasMoreTokens()){
			attribute.append(MdpLayerLogConstants.Attribute_LAYER,MdpLayerLogConstants.Layer);
			if (event != null)
			{ 
				attribute.append(MdpLayerLogConstants.Attribute_EVENT,event);
			}

			attribute.append(null,st.nextToken());
			attribute.newLine();
		}
		
		// Every message goes out at the same level, 4, together with the throwable when there is
		// one.
		logService.log (4, attribute, caughtThrowable);
	
	}
	
	public static void log(String message) 
	{
		internallog(null, message, null);
	}

	public static void log(PaneLogAttribute attribute) 
	{
		internallog(null, attribute.toString(), null);
	}

	public static void logStackTraceOfThrowable(Throwable th)
	{
		internallog(MdpLayerLogConstants.Value_Exception,ThrowableStackTrace.toString(th),th);		
	}
	
	/**
	 * Log thread activity
	 * @param threadName
	 * @param threadEvent
	 */
	public static void logThreadStatus(String threadName, String threadEvent) 
	{
		PaneLogAttribute attribute = new PaneLogAttribute();
		attribute.append(MdpLayerLogConstants.Attribute_THREAD, threadName);
		internallog(threadEvent, attribute.toString(), null);
	}

	public static String getResource(String key) 
	{
		return LogMessage.getMessageForCode(key);
	}
	
}
