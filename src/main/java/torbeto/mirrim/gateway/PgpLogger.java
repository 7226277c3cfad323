/*
 * Static logging helpers that write every entry under the single PGP tag through HandlerLogger.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This class implements convenience methods for logging under the PGP tag. 
 */
public class PgpLogger extends HandlerLogger {
  private static final String LOG_TAG = "PGP";

  /**
   * Logs at LEVEL_DEBUG despite the method name.
   */
  public static void logInfo(String s) {
    log(LogService.LEVEL_DEBUG, LOG_TAG, s);
  }

  public static void logAttribute(PaneLogAttribute a) {
    log(LogService.LEVEL_DEBUG, LOG_TAG, a);
  }

  /**
   * Writes the throwable's stack trace under the same tag.
   */
  public static void logThrowable(Throwable t) {
    logStackTraceOfThrowable(LOG_TAG, t);
  }
}
