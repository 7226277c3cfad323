/*
 * Static logging front end that lazily acquires the LOG service from the service broker. Each
 * message is split into lines, every line is tagged with the pane and the optional incident, and
 * all lines go out in one log call together with any throwable.
 */
package net.rim.ippp.impl.core.http.proxy.log;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging.at.Logger2;
import net.rim.ippp.logging.at.TextSanitizer;
import net.rim.ippp.util.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyLog {

  private static Logger2 logService;

  private static void logMessage(int level, String paneName, String incident, String logString, Throwable t) {
    try {
      // Once acquired, the service is cached. On failure the message is dropped and the field
      // stays null, so the next call tries again.
      if (logService == null) {
        logService = (Logger2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      }
    } catch (Exception e) {
      System.out.println("NO LogService Loaded");
      return;
    }
    PaneLogAttribute logAttr = new PaneLogAttribute();
    // one log line per line of the message
    StringTokenizer st = new StringTokenizer(logString, "\r\n");
    while (st.hasMoreTokens()) {
      logAttr.add(ProxyLogPane.paneKey, paneName);
      if (incident != null) {
        logAttr.add(ProxyLogPane.incidentKey, incident);
      }
      logAttr.append(null, st.nextToken());
      logAttr.newLine();
    }

    logService.log(level, logAttr, t);
  }

  public static void log(int level, String incident) {
    logMessage(level, ProxyLogPane.paneName, null, incident, null);
  }

  public static void logAttribute(PaneLogAttribute logAttr) {
    // The attribute's text is re-split into lines and logged under this pane without an incident.
    logMessage(4, ProxyLogPane.paneName, null, logAttr.toString(), null);
  }

  public static void logException(Throwable t) {
    logMessage(1, ProxyLogPane.paneName, ProxyLogPane.exceptionIncident, StackTraces.stackTraceToString(t), t);
  }

  public static String sanitize(String plain) {
    return TextSanitizer.sanitize(plain);
  }
}
