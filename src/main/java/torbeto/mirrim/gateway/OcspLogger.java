/*
 * Writes debug output for OCSP handling under the "OCSP" tag, switched by a boolean property read
 * once when the class loads.
 */
package torbeto.mirrim.gateway;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

public class OcspLogger extends HandlerLogger
{
  private static final String LOGGING_PROPERTY = "application.handler.ocsp.logging";
  private static final String LOG_TAG = "OCSP";
  private static boolean loggingEnabled;

  public static void logMessage(String msg)
  {
    logAtLevel(LogService.LEVEL_DEBUG, msg);
  }

  public static void logAtLevel(int currentLevel, String msg)
  {
    // Messages are dropped unless the property was true; logException writes stack traces whatever
    // the property says.
    if (loggingEnabled) {
      log(currentLevel, "OCSP", msg);
    }
  }

  public static void logException(Throwable ex)
  {
    logStackTraceOfThrowable("OCSP", ex);
  }

  static {
    // Any failure while reading the property is swallowed, which leaves logging off.
    try {
      loggingEnabled = RimPublicProperties.getInstance().getBooleanProperty("application.handler.ocsp.logging", false);
    }
    catch (Throwable ex)
    {
    }
  }
}
