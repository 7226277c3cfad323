package net.rim.protocol.iplayer.connection.handler.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * IPPP connection handler specific logging methods.
 */
public class HandlerLog extends LogHelper
{
  /**
   * Protected so that only subclasses construct it; every logging method here is static.
   */
  protected HandlerLog()
  {
    super();
  }
  
  /**
   * 
   * @param logLevel
   *            int level to log
   * @param handlerName
   *            String name of handler
   * @param infoType
   *            String type of information to log, may be null
   * @param message
   *            String message to log. If message contains line break characters, the string
   *            will be sub-divided, and the resulting strings logged on separate rows.
   */
  private static void internallog(int logLevel, String handlerName, String infoType, String message)
  {
    // One attribute collects every row, so a multi-line message goes out in a single log call.
    PaneLogAttribute attribute = new PaneLogAttribute();
    // Both CR and LF are delimiters and empty tokens are skipped. CRLF pairs and blank lines
    // therefore produce no empty rows, and an empty message logs an empty attribute.
    StringTokenizer tok = new StringTokenizer(message, "\r\n");
    while (tok.hasMoreTokens())
    {
      // Each row repeats the prefix and handler field so it can be read on its own.
      attribute.appendRaw(ResourceKeys.logPrefix);
      attribute.appendPair(HandlerResources.handlerText, handlerName);
      if (infoType != null)
      {
        attribute.appendPair(HandlerResources.EVENT_KEY, infoType);
      }
      attribute.appendRaw(tok.nextToken());
      attribute.newLine();
    }
    log(logLevel, attribute);
  }

  /**
   * This method is used to log generic message.
   * 
   * @param logLevel
   *            is log level
   * @param handlerName
   *            is handler name
   * @param message
   *            is log string
   */
  public static void log(int logLevel, String handlerName, String message)
  {
    PaneLogAttribute attribute = new PaneLogAttribute(ResourceKeys.logPrefix);
    attribute.appendPair(HandlerResources.handlerText, handlerName);
    // Line breaks in the message are not split into rows here, unlike in internallog.
    attribute.appendRaw(message);
    log(logLevel, attribute);
  }
  
  /**
   * 
   * @param handlerName
   *            String name of handler
   * @param t
   *            Throwable object to display stack trace for
   */
  protected static void logStackTraceOfThrowable(String handlerName, Throwable t)
  {
    // Logged at level 4, one row per line of the formatted trace, each row tagged with the
    // exception key.
    internallog(LogService.LEVEL_DEBUG, handlerName, HandlerResources.EXCEPTION_KEY, ExceptionFormatter.formatStackTrace(t));
  }
  
  /**
   * Adds the handler name to the multiline attribute and logs it.
   */
  public static void logMultiline(int logLevel, String handlerName, MultilinePaneLogAttribute attribute)
  {
    // The caller's attribute is changed before it is logged.
    attribute.appendString(HandlerResources.handlerText, handlerName, true);
    logMultiline(logLevel, attribute);
  }
}
