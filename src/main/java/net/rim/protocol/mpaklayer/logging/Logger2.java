package net.rim.protocol.mpaklayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Provides static methods for writing to the log service.
 */
public class Logger2 {
  /**
   * Acquired lazily on the first write and then reused for all later writes.
   */
  private static LogService logService; //A descriptor for a logging service

  /**
   * Writes the message to the log service, one line per token.
   * 
   * @param eventType event label added to each line, may be null
   * @param message text to log
   * @param t throwable passed on to the log service, may be null
   */
  private static void write(String eventType, String message, Throwable t) {
    // initialize the log service incase is not initialized
    try {
      if (logService == null) {
        logService = (LogService) IPProxyServiceApplication.getServiceBroker()
            .acquireService("LOG");
      }
    } catch (Exception e) {
      System.out.println("NO LogService Loaded");
    }
    if (logService == null) {
      return;
    }
    
    PaneLogAttribute attribute = new PaneLogAttribute();
    // Either CR or LF ends a line, and empty lines are dropped, so "a\r\n\r\nb" gives two lines.
    StringTokenizer tokenizer = new StringTokenizer(message, "\r\n");
    
    // Every line repeats the layer pair and, when given, the event pair, so each line can be read
    // on its own.
    while (tokenizer.hasMoreTokens()) {
      attribute.appendPair(LogConstants.LAYER_KEY, LogConstants.appName);
      
      if (eventType != null) {
        attribute.appendPair(LogConstants.EVENT_KEY, eventType);
      }
      
      attribute.appendPair(null, tokenizer.nextToken());
      attribute.newLine();
    }
    
    // An empty message appends no lines but still makes this call, so t is logged anyway.
    logService.logThrowable(LogService.LEVEL_DEBUG, attribute, t);
  }
  
  public static void log(String message) {
    write(null, message, null);
  }
  
  /**
   * The attribute is flattened to text, so any line breaks in it become separate log lines.
   */
  public static void logAttribute(PaneLogAttribute attribute) {
    write(null, attribute.toString(), null);
  }
  
  public static void logStackTraceOfThrowable(Throwable cause) {
    // The stack trace is logged line by line and the throwable itself is also passed on.
    write(LogConstants.EXCEPTION_KEY, ExceptionFormatter.stackTraceToString(cause), cause);
  }
  
  /**
   * message is used as the event label, and the thread pair becomes the logged text.
   */
  public static void logThreadStatus(String threadName, String message) {
    PaneLogAttribute attribute = new PaneLogAttribute();
    attribute.appendPair(LogConstants.THREAD_KEY, threadName);
    write(message, attribute.toString(), null);
  }
}
