/*
 * Writes HTTP handler messages under the HTTPSNEW tag at level 4 with no enable flag, so every
 * call reaches HandlerLogger.
 */
package torbeto.mirrim.gateway;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

public class HttpLogger extends HandlerLogger
{

  private static final String logTag = "HTTPSNEW";

  public static void logInfo(String msg)
  {
    HandlerLogger.log(LogService.LEVEL_DEBUG, logTag, msg);
  }

  public static void logTransmission(String event, HttpTransmission httpTransmission, 
                                     String devicePin, int connectionId)
  {
    PaneLogAttribute pane = new PaneLogAttribute();
    // Splits on CR and LF characters; blank lines disappear because consecutive delimiters merge,
    // and each remaining line becomes one row.
    StringTokenizer tok = new StringTokenizer(httpTransmission.toString(), "\r\n");
    while(tok.hasMoreTokens())
    {
      pane.append(HttpLogConstants.Attribute_EVENT, event);
      pane.append(HttpLogConstants.Attribute_DEVICEPIN, devicePin);
      pane.append(HttpLogConstants.Attribute_CONNECTIONID, connectionId);
      String line = tok.nextToken();
      // Case-insensitive match on the 14-character header name; a matching line is replaced whole,
      // so "authorization: Basic x" logs as "Authorization: ********". Lines shorter than 14
      // characters fail the match.
      if(line.regionMatches(true, 0, "Authorization:", 0, 14))
      {
        line = "Authorization: ********";
      }
      pane.append(HttpLogConstants.Attribute_HTTPTRANSMISSION, line);
      pane.newLine();
    }

    StringBuffer buf = new StringBuffer();
    pane.appendTo(buf);
    // All rows go out in a single log entry after the loop.
    HandlerLogger.log(LogService.LEVEL_DEBUG, logTag, buf.toString());
  }

  public static void logAttribute(PaneLogAttribute attribute)
  {
    HandlerLogger.log(LogService.LEVEL_DEBUG, logTag, attribute);
  }

  public static void logThrowable(Throwable t)
  {
    HandlerLogger.logStackTraceOfThrowable(logTag, t);
  }
}
