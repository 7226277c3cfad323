/*
 * Sends transcoder log text to the "LOG" service that the proxy's service broker supplies. The
 * public log methods return early unless isLogging() is true. They then pass the text to
 * internallog, which splits it into lines, tags each line with the source and an optional event
 * key, and logs the whole block in one call. The stack-trace method skips the isLogging check and
 * always tags its lines with the exception key. The service is looked up on first use and kept in
 * a static field shared by all callers.
 */
package net.rim.protocol.http.content.transcoder.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.log.HttpLog;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * TranscoderLogger is for putting logging messages onto the log queue
 */
public class TranscoderLogger extends HttpLog
{

  /**
   * Stays null until a broker lookup succeeds, so every call retries the lookup until then.
   */
  private static LogTarget2 logService2;

  private static void internallog(String source, String key, String msg)
  {
    try
    {
      if(logService2 == null)
        logService2 = (LogTarget2)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
    }
    catch(Exception e)
    {
      System.out.println("NO LogService Loaded");
      // If the lookup throws, the message is dropped after the console notice and is never queued
      // for later.
      return;
    }

    PaneLogAttribute p = new PaneLogAttribute();
    // Splitting on both '\r' and '\n' treats CRLF as one break and drops empty lines, so
    // "a\r\n\r\nb" gives two rows. A message made only of line breaks gives no rows but is still
    // passed to log.
    StringTokenizer st = new StringTokenizer(msg, "\r\n");
    while(st.hasMoreTokens())
    {
      p.addAttribute(TranscoderLogConstants.transcoder, source);
      if(key != null)
        p.addAttribute(TranscoderLogConstants.eventKey, key);
      // The line text goes under a null attribute name after the source and key, and endLine
      // closes that row.
      p.addAttribute(null, st.nextToken());
      p.endLine();
    }
    logService2.log(4, p);
  }

  /**
   * Log into the system with the source and msg
   * 
   * @param source - Component who is sending the message
   * @param msg - Content of the log message
   *
   */
  public static void log(String source, String msg)
  {
    if(!isLogging())
      return;
    internallog(source, null, msg);
  }

  /**
   * Log into the system with the source and the PaneLogAttribute
   * 
   * @param source - Component who is sending the message
   * @param msg - The log content
   */
  public static void log(String source, PaneLogAttribute msg)
  {
    if(!isLogging())
      return;
    internallog(source, null, msg.toString());
  }

  /**
   *  Pass in a Throwable and get it logged with the stack trace in a formatted manner
   *  
   * @param source - Component who is sending the message
   * @param t - Input the throwable
   */
  public static void logStackTraceOfThrowable(String source, Throwable t)
  {
    // Unlike the log methods, this runs even when isLogging() is false.
    internallog(source, TranscoderLogConstants.exceptionKey, StackTraces.stackTraceToString(t));
  }

  public static String getResource(String key)
  {
    return LogMessage.localize(key);
  }

}
