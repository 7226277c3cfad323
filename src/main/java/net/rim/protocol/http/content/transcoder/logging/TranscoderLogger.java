/*
 * Formats transcoder diagnostics into PaneLogAttribute rows and hands them to a LogService
 * acquired lazily from the service broker under the name LOG. Text is split on CR/LF, and each
 * line becomes a row prefixed with a transcoder or handler name and an optional event label. Most
 * entry points are gated by a static flag that starts false and is set through setLoging; the
 * stack-trace methods skip that gate. If acquiring the service throws, initialized stays false, so
 * the next call tries again.
 */
package net.rim.protocol.http.content.transcoder.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.service.support.ResourceKeys;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class TranscoderLogger
{

  /**
   * Assigned at most once, by init; while it is null, every write path returns without logging.
   */
  private static LogService logService;

  /**
   * True only after init finishes without an exception. Each write checks it, so the lookup
   * happens on first use rather than at class load.
   */
  protected static boolean initialized = false;

  private static boolean loggingEnabled = false;

  protected static void init()
  {
    try
    {
      if (logService == null)
        logService = (LogService) IPProxyServiceApplication.getServiceBroker()
          .acquireService("LOG");
    }
    catch (Exception e)
    {
      System.out.println("NO LogService Loaded");
      return;
    }
    initialized = true;
  }

  private static void internallog(String transcoderName, String msg1, String msg2)
  {
    if (!initialized)
      init();
    if (logService == null)
      return;
    PaneLogAttribute attr = new PaneLogAttribute();
    // CR and LF are both separators and empty lines are dropped, so "a\r\n\r\nb" gives two rows,
    // each repeating the transcoder name.
    StringTokenizer tokens = new StringTokenizer(msg2, "\r\n");
    while (tokens.hasMoreTokens())
    {
      attr.appendPair(TranscoderLogConstants.httpTranscoder, transcoderName);
      if (msg1 != null)
        attr.appendPair(ResourceKeys.EVENT_KEY, msg1);

      attr.appendPair(null, tokens.nextToken());
      attr.newLine();
    }

    // Always writes at debug level, whatever level the caller intended.
    logService.logObject(LogService.LEVEL_DEBUG, attr);
  }

  public static void log(String transcoderName, String msg)
  {
    if (!loggingEnabled)
      return;
    internallog(transcoderName, null, msg);
  }

  protected static void log(String transcoderName, PaneLogAttribute attr)
  {
    if (!loggingEnabled)
      return;
    // The attribute is flattened to text and split again, so each of its lines gets the transcoder
    // label prefixed.
    internallog(transcoderName, null, attr.toString());
  }

  /**
   * Not gated by loggingEnabled, so exceptions are written even when logging is switched off; each
   * line of the formatted trace gets its own row under the exception label.
   */
  protected static void logStackTraceOfThrowable(String transcoderName, Throwable t)
  {
    String msg = ExceptionFormatter.getStackTrace(t);
    internallog(transcoderName, ResourceKeys.EXCEPTION_KEY, msg);
  }

  public static String getResource(String resourceKey)
  {
    return LogEvent.translate(resourceKey);
  }

  /**
   * Builds handler-labelled rows first; the loggingEnabled check happens only later, inside
   * log(int, PaneLogAttribute).
   */
  public static void log(int level, String transcoderName, String msg)
  {
    internallog(level, transcoderName, null, msg);
  }

  private static void internallog(int level, String transcoderName, String msg1, String msg2)
  {
    PaneLogAttribute attr = new PaneLogAttribute();
    StringTokenizer tokens = new StringTokenizer(msg2, "\r\n");
    while (tokens.hasMoreTokens())
    {
      attr.appendPair(TranscoderLogConstants.handler, transcoderName);
      if (msg1 != null)
        attr.appendPair(ResourceKeys.EVENT_KEY, msg1);

      attr.appendPair(null, tokens.nextToken());
      attr.newLine();
    }
    // The rows are rendered to text here and tokenized a second time by the four-argument
    // internallog.
    log(level, attr);
  }

  public static void log(String msg)
  {
    if (loggingEnabled)
      internallog(LogService.LEVEL_DEBUG, null, msg, (Throwable) null);
  }

  public static void log(int level, String msg)
  {
    if (loggingEnabled)
      internallog(level, null, msg, (Throwable) null);
  }

  public static void log(int level, PaneLogAttribute paneLogAttribute)
  {
    if (loggingEnabled)
      internallog(level, null, paneLogAttribute.toString(), (Throwable) null);
  }

  /**
   * Bypasses loggingEnabled and passes the throwable itself to logThrowable alongside the
   * formatted trace rows.
   */
  public static void logStackTraceOfThrowable(int level, Throwable t)
  {
    String stackTrace = ExceptionFormatter.getStackTrace(t);
    internallog(level, ResourceKeys.EXCEPTION_KEY, stackTrace, t);
  }


  /**
   * The thread row is rendered to text, and status becomes the event label on each of its lines.
   */
  public static void logThreadStatus(int level, String threadName, String status)
  {
    if (loggingEnabled)
    {
      PaneLogAttribute attr = new PaneLogAttribute();
      attr.appendPair(ResourceKeys.THREAD_KEY, threadName);
      internallog(level, status, attr.toString(), (Throwable) null);
    }
  }


  /**
   * Ignores loggingEnabled and may trigger init. A level passes when it is at most the service
   * level; for example, with a service level of 3, levels 0 to 3 return true.
   */
  public static boolean isLoggingEnabled(int level)
  {
    if (!initialized)
      init();
    if (logService == null)
      return false;

    return level <= logService.getLevel();
  }

  /**
   * Unlike the other overloads, this one accepts a null msg2 and then logs an empty attribute
   * together with the throwable; msg1 is the event label here, not a transcoder name.
   */
  private static void internallog(int level, String msg1, String msg2, Throwable t)
  {
    if (!initialized)
      init();
    if (logService == null)
      return;
    PaneLogAttribute attr = new PaneLogAttribute();

    if (msg2 != null)
    {
      StringTokenizer tokens = new StringTokenizer(msg2, "\r\n");
      while (tokens.hasMoreTokens())
      {
        if (msg1 != null)
          attr.appendPair(ResourceKeys.EVENT_KEY, msg1);

        attr.appendPair(null, tokens.nextToken());
        attr.newLine();
      }
    }

    logService.logThrowable(level, attr, t);
  }

  /**
   * Switches the gate used by most log methods; it has no effect on isLoggingEnabled or on the
   * stack-trace methods.
   */
  public static void setLoging(boolean enable)
  {
    loggingEnabled = enable;
  }
}
