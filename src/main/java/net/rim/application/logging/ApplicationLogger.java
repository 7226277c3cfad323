/*
 * Writes log entries through the "LOG" service, which is acquired lazily from the
 * IPProxyServiceApplication service broker and cached in a static field. Every entry point funnels
 * into internallog, which splits the message into lines, tags each line with the layer and an
 * optional event key in a PaneLogAttribute, and passes it with the severity and throwable to
 * LogService.logThrowable. If the service cannot be acquired, a notice goes to standard output and
 * the entry is dropped.
 */
package net.rim.application.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ApplicationLogger 
{
  private static LogService logService;

  private static void internallog( int severity, String layer, String event, String message,Throwable throwable)
  {
    try 
    {
      if ( logService == null )
      {
        // Acquired once and then reused; if acquisition throws, the field stays null and the next
        // call tries again.
        logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      }
    } 
    catch (Exception e) 
    {
      System.out.println("NO LogService Loaded");
      return;
    }
    
    PaneLogAttribute log = new PaneLogAttribute();
   
    // Each line of the message becomes its own log line
    if( message != null )
    {
      // Splitting on both CR and LF drops empty lines, so "a\r\n\r\nb" gives two log lines, "a"
      // and "b", each carrying its own layer and event pair.
      StringTokenizer st = new StringTokenizer(message,"\r\n");
      while(st.hasMoreTokens())
      {
        log.appendPair(ApplicationLogConstants.LAYER_KEY , layer);
        if( event != null )
        {
          log.appendPair(ApplicationLogConstants.EVENT_KEY, event);    
        }
        log.appendPair( null, st.nextToken());
        log.newLine();
      }
    }

    // With a null message the pane stays empty, but the severity and throwable are still passed
    // on.
    logService.logThrowable(severity,log,throwable);    
    
  }
  protected static void log( int severity, String layer, String message)
  {
    internallog(severity,layer,null,message,null);
  }

  protected static void log(String layerIndex,PaneLogAttribute log)
  {
    // The pane is turned back into text and split into lines again, always at debug level.
    internallog(LogService.LEVEL_DEBUG,layerIndex,null,log.toString(),null);
  }

  protected static void logStackTraceOfThrowable(String layerIndex, Throwable t)
  {
    // The formatted stack trace becomes the message, tagged with the exception event key, and the
    // throwable itself is also passed on.
    internallog( LogService.LEVEL_ERROR, layerIndex, ApplicationLogConstants.EXCEPTION_KEY,ExceptionFormatter.stackTraceToString( t ),t);
  }

  public static String getResource(String key)
  {
    return LogEvent.translate( key);
  }

}
