/*
 * Logs HTTP handler messages under the "HTTPNEW" tag. It also formats whole HTTP transmissions as
 * one row per line, with direction, host and port columns on each row.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging;

import java.util.StringTokenizer;

import net.rim.ippp.logging6.PaneLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

public class HttpLog extends PaneLogger
{
  private static final String logTag = "HTTPNEW";
  private static final String authorizationPrefix = "authorization:";

  public static void log(String message)
  {
    log(4, "HTTPNEW", message);
  }

  public static void logTransmission(int level, String direction, HttpTransmission transmission, String host, int port)
  {
    PaneLogAttribute attr = new PaneLogAttribute();

    // The delimiter string is a set of characters, so CR and LF each split lines, and empty lines
    // produce no tokens and no rows.
    StringTokenizer st = new StringTokenizer(transmission.toString(), "\r\n");
    while (st.hasMoreTokens())
    {
      // Direction, host and port are repeated on every row so each logged line can be read on its
      // own.
      attr.addAttribute(HttpLogAttributes.directionKey, direction);
      attr.addAttribute(HttpLogAttributes.hostKey, host);
      attr.append(HttpLogAttributes.portKey, port);

      String headerLine = st.nextToken();
      if (headerLine.toLowerCase().startsWith("authorization:"))
      {
        // Authorization values are cut off so that credentials are not logged.
        int spacepos = headerLine.indexOf(' ');
        if (spacepos < 0)
          spacepos = authorizationPrefix.length();
        attr.append(HttpLogAttributes.transmissionKey, headerLine.substring(0, spacepos));
      }
      else
        attr.append(HttpLogAttributes.transmissionKey, headerLine);


      attr.newLine();
    }
    StringBuffer sb = new StringBuffer();
    attr.appendTo(sb);

    log(level, "HTTPNEW", sb.toString());
  }

  public static void logThrowable(Throwable t)
  {
    logStackTraceOfThrowable("HTTPNEW", t);
  }

  public static void log(int level, PaneLogAttribute attr)
  {
    log(level, "HTTPNEW", attr);
  }
}
