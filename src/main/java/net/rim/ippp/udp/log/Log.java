/*
 * Writes service log entries. Each message is split on CR and LF into lines, and each line is
 * tagged with the layer key, the separator and an optional event. The entry is then sent at level
 * 4 to the broker's LOG service, which is acquired lazily on the first write.
 */
package net.rim.ippp.udp.log;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class Log
{
  private static LogTarget2 logService;

  private static void write(String event, String line, Throwable e)
  {
    try
    {
      // A failed lookup only prints a notice, and later writes try again; entries are dropped
      // while no service is available.
      if (logService == null)
        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker()
            .acquireService("LOG");
    } catch (Exception e1)
    {
      System.out.println("NO LogService Loaded");
    }

    PaneLogAttribute paneLogAttribute = new PaneLogAttribute();

    // StringTokenizer skips empty tokens, so blank lines vanish: "a\r\n\r\nb" yields two lines.
    StringTokenizer st = new StringTokenizer(line, "\r\n");
    while (st.hasMoreTokens())
    {
      paneLogAttribute.append(LogKeys.layerKey, LogKeys.separator);
      if (event != null)
      {
        paneLogAttribute.append(LogKeys.eventKey, event);
      }
      paneLogAttribute.append(null, st.nextToken());
      paneLogAttribute.newLine();
    }

    if (logService == null)
      return;
    logService.log(4, paneLogAttribute, e);
  }

  public static void log(String string)
  {
    write(null, string, null);
  }

  public static void logEntry(PaneLogAttribute paneLogAttribute)
  {

    // The attribute is flattened to text, and write splits it into lines again.
    write(null, paneLogAttribute.toString(), null);
  }

  public static void logException(Throwable t)
  {
    write(LogKeys.exceptionKey, StackTraces.stackTraceToString(t), t);
  }

  public static void logNamed(String name, String event)
  {
    PaneLogAttribute log = new PaneLogAttribute();
    log.append(LogKeys.threadKey, name);
    write(event, log.toString(), null);
  }

  public static String localize(String key)
  {
    return LogMessage.localize(key);
  }
}
