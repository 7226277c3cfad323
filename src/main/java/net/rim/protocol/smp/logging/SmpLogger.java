/*
 * Sends SMP log output to a LogService that it requests from the IPProxyServiceApplication service
 * broker on first use. Every log method calls init while initialized is false, and drops the
 * message if no service could be obtained. Multi-line text is split so that each line carries the
 * layer label and an optional event label.
 */
package net.rim.protocol.smp.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SmpLogger {

	protected static LogService logService; 
	/**
	 * Stays false when acquiring the service fails, so init is tried again on the next log call.
	 */
	protected static boolean initialized = false;

	protected static void init() {
		try {
			// Keeps a service that was already acquired when init runs again.
			if (logService == null) {
				logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
			}
		} catch (Exception e) {
			System.out.println("NO LogService Loaded");
			return;
		}

		initialized = true;
	}
	
	/**
	 * StringTokenizer treats CR and LF as delimiters and skips empty lines, so "a\r\n\r\nb" logs
	 * two lines. A null message logs only the throwable with an empty attribute.
	 */
	private static void internallog(int level, String attributename, String message, Throwable el){
		if( !initialized )
			init();
		if(logService == null)
			return;
		PaneLogAttribute pla = new PaneLogAttribute();
		if( message != null ) { 
			StringTokenizer st = new StringTokenizer(message, "\r\n");
			while (st.hasMoreTokens()) {
				pla.append( SmpLogConstants.Attribute_LAYER, SmpLogConstants.Layer);
				if( attributename != null )
					pla.append( SmpLogConstants.Attribute_EVENT, attributename );
				String str = st.nextToken();
				pla.append( null, str);
				pla.newLine();
			}
		}
		
		logService.log(level, pla, el);
	}
		
	public static void log(String str) {
		internallog( LogService.LEVEL_DEBUG, null, str, null);		
	}
	/**
	 * Like the other methods, this calls init first and drops the message if no LogService is
	 * available.
	 */
	public static void log(int level, String str) {
		if( !initialized )
			init();
		if(logService == null)
			return;
		// The text goes out as given, without the layer label or line splitting.
		logService.log( level, str, null);
	}
	
	public static void log(int level, PaneLogAttribute logformat) {	
		// The attributes are turned into text and then split again by line in internallog.
		internallog( level, null, logformat.toString(), null);
	}
	
	public static void logStackTraceOfThrowable(int level, Throwable t) {
		internallog( level, SmpLogConstants.Value_Exception, ThrowableStackTrace.toString( t), t);
	}

	public static void logThreadStatus(int level, String mode, String reason) {
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.append(SmpLogConstants.Attribute_THREAD, mode);
		// The reason becomes the event label on each line.
		internallog( level, reason, pla.toString(), null);
	}
	
	public static String getResource( String str) {
		return LogEvent.translate( str);
	}
}
