package net.rim.ippp.session2.log;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Writes each message line by line to the LOG service, which is acquired on first use.
 */
public class LogUtil {
  private static LogTarget2 logService = null;

  public LogUtil() {
  }

  private static void write(String key, String message, Throwable error) {
    try {
      // If acquiring the service throws, the message is dropped with a console notice. The field
      // stays null, so the next call tries again.
      if (logService == null) {
        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      }
    } catch (Exception ex) {
      System.out.println("NO LogService Loaded");
      return;
    }

    PaneLogAttribute logAttribute = new PaneLogAttribute();

    // Write one log entry per line of the message.
    StringTokenizer subdata = new StringTokenizer(message, "\r\n");
    while (subdata.hasMoreTokens()) {
      logAttribute.append(LogKeys.layerKey, LogKeys.label);
      if (key != null) {
        logAttribute.append(LogKeys.eventKey, key);
      }
      logAttribute.append(null, subdata.nextToken());

      logAttribute.newLine();
    }

    // All lines go out in one call at level 4.
    logService.log(4, logAttribute, error);
  }

  public static void logMessage(String data) {
    write(null, data, null);
  }

  public static void logAttribute(PaneLogAttribute cause) {
    write(null, cause.toString(), null);
  }

  public static void logException(Throwable error) {
    // The error is passed both as stack-trace text and as the object itself.
    write(LogKeys.exceptionKey, StackTraces.stackTraceToString(error), error);
  }

  public static void logFrom(String source, String message) {
    PaneLogAttribute logAttribute = new PaneLogAttribute();
    logAttribute.append(LogKeys.threadKey, source);
    // The message becomes the event key, and the thread name forms the body.
    write(message, logAttribute.toString(), null);
  }

  public static String format(String data) {
    return LogMessage.localize(data);
  }
}
