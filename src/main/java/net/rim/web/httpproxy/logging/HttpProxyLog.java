/*
 * Formats messages into pane log attributes and hands them to a log service that is looked up on
 * first use and then cached in a static field. Every public entry point goes through one internal
 * routine, which splits the text into lines and tags each line with the layer name and, when
 * given, an event name.
 */
package net.rim.web.httpproxy.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class HttpProxyLog
{
  private static LogService logService = null;

  /**
   * Logs a message to the log service.
   * 
   * @param priority
   *          log message priority
   * @param msg
   *          message to log
   */
  private static void internallog(int priority, String servicename, String eventname, String msg, Throwable t)
  {
    try {
      // The lookup is retried on each call until it succeeds; if it throws, a notice is printed to
      // standard output only and the entry is dropped.
      if (logService == null) {
        logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      }
    }
    catch (Exception e) {
      System.out.println("NO LogService Loaded");
      return;
    }
    PaneLogAttribute attrib = new PaneLogAttribute();
    // Each CR- or LF-separated segment becomes its own line carrying the layer and event pairs, so
    // a two-line message yields two tagged lines; empty segments are skipped by the tokenizer.
    StringTokenizer tokr = new StringTokenizer(msg, "\r\n");
    while (tokr.hasMoreTokens()) {
      attrib.appendPair(HttpProxyLogConstants.LAYER_KEY, servicename);
      if (eventname != null) {
        attrib.appendPair(HttpProxyLogConstants.EVENT_KEY, eventname);
      }
      attrib.appendPair(null, tokr.nextToken());
      attrib.newLine();
    }

    logService.logThrowable(priority, attrib, t);
  }

  /**
   * Logs a message.
   * 
   * @param priority
   *          log message priority
   * @param msg
   *          message to log
   */
  public static void log(int priority, String msg)
  {
    internallog(priority, HttpProxyLogConstants.logTag, null, msg, null);
  }

  public static void logAttributes(PaneLogAttribute attribs)
  {
    internallog(LogService.LEVEL_DEBUG, HttpProxyLogConstants.logTag, null, attribs.toString(), null);
  }

  /**
   * Logs a throwable.
   * 
   * @param throwable
   *          throwable to log
   */
  public static void logStackTraceOfThrowable(Throwable throwable)
  {
    internallog(LogService.LEVEL_ERROR, HttpProxyLogConstants.logTag, HttpProxyLogConstants.EXCEPTION_KEY, ExceptionFormatter.formatStackTrace(throwable), throwable);
  }

  public static String getResource(String key)
  {
    return LogEvent.translate(key);
  }

}
