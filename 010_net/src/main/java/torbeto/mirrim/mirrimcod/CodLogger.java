package torbeto.mirrim.mirrimcod;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/*
 * COD controlled logger
 *
 */

public class CodLogger extends TranscoderLogger
{
	/**
	 * Every message from this class is logged under this one name.
	 */
	private static final String codLogName = "vnd.rim.cod";
	
	/**
	 * Protected so that only subclasses or this package can create instances. All of the logging
	 * methods are static.
	 */
	protected CodLogger(){
		
	}
	
	/* 
	 * Log a basic message
	 * 
	 * @param message The message to be logged
	 */
	public static void logMessage(String message) {
	  log(codLogName, message);
	}
	  
	/* 
	 * Log a pane log attribute
	 * 
	 * @param paneLogAttribute The pane log attribute to be logged
	 */
	public static void logAttribute(PaneLogAttribute paneLogAttribute) {
	  log(codLogName, paneLogAttribute);
	}
	
	/**
	 * Logs the stack trace of a Throwable
	 * @param thr Throwable to be logged
	 */
	public static void logThrowable(Throwable thr) {
	  logStackTraceOfThrowable(codLogName, thr);
	}
}
