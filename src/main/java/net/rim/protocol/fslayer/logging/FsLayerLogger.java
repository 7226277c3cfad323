/*
 * Sends this layer's debug messages to the shared log service, one log line per line of text, each
 * tagged with the layer name and an optional event. Every public method ends in internallog. It
 * returns quietly when layer logging is off and fetches the log service from the service broker on
 * first use, keeping it in a static field for later calls.
 */
package net.rim.protocol.fslayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.fslayer.FsLayerSharedData;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FsLayerLogger
{

	private static LogService logService;
	
	private static void internallog(String attr, String message, Throwable t) 
	{
		if( !FsLayerSharedData.isLoggingOn() )
		{
			return;	
		}
		
		try
		{
			if( logService == null )
			{
				// The service is fetched once and kept. If the lookup throws, a console note is
				// printed and this message is dropped; the next call tries the lookup again.
				logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		}
		catch( Exception ex )
		{
			System.out.println("NO LogService Loaded");
			return;
		}

		PaneLogAttribute log = new PaneLogAttribute();
		// Splitting on CR and LF drops blank lines, so "a\r\nb" becomes two log lines. Each line
		// gets its own layer attribute and event attribute.
		StringTokenizer stringTokenizer = new StringTokenizer(message,"\r\n"); //$NON-NLS-1$
		while (stringTokenizer.hasMoreTokens()) 
		{
			log.append(FsLayerLogConstants.Attribute_LAYER,FsLayerLogConstants.Layer);
			if(attr != null)
			{
				log.append(FsLayerLogConstants.Attribute_EVENT,attr);
			}
			log.append(null,stringTokenizer.nextToken());
			log.newLine();
		}
		logService.log( LogService.LEVEL_DEBUG, log, t );
		
	}
	
	public static void log(String text)
	{
		internallog(null,text,null);
	}

	public static void log(PaneLogAttribute text)
	{
		internallog(null,text.toString(),null);
	}
	
	public static void logStackTraceOfThrowable(Throwable throwable)
	{
		// The throwable is passed along with its text form so the log service receives both.
		internallog(FsLayerLogConstants.Value_Exception,ThrowableStackTrace.toString(throwable),throwable);
	}
	
	public static void logThreadStatus(String threadName,String serviceEvent)
	{
		PaneLogAttribute log1 = new PaneLogAttribute();
		log1.append(FsLayerLogConstants.Attribute_THREAD,threadName);
		// The thread name is logged as text, and serviceEvent becomes the event attribute.
		internallog(serviceEvent,log1.toString(),null);
	}

}
