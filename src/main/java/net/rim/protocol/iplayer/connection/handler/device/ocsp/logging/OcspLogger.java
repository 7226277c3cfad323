package net.rim.protocol.iplayer.connection.handler.device.ocsp.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

/**
 * Using this class to log OCSP Handler Information
 */
public class OcspLogger extends HandlerLog {
  // whether we should log or not
  private static boolean logging;

  // prefix for logging
  private static final String OCSP_TAG = "OCSP";

  // the property to determine if logging is enabled or disabled
  private static final String LOGGING_PROPERTY = "application.handler.ocsp.logging";
  // we read the property ("application.handler.ocsp.logging") in the block below
  static {
    // Read once at class load from the same property as CertStatusLogger. Any Throwable leaves
    // logging off, so class loading cannot fail.
    logging = false;
    try {
      logging = (RimPublicProperties.getInstance()).getBooleanProperty(LOGGING_PROPERTY, false);
    } catch (Throwable e1) {
      logging = false;
    }
  }

  /**
   * Used by the OCSP Handler to log information of importance as required using a default version of logging
   * @param message information to log
   */
  public static void log(String message) {
    log(LogService.LEVEL_DEBUG, message);
  }

  /**
   * Used by the OCSP Handler to log information of importance as required using an application specific logging priority
   * @param message information to log
   */
  public static void log(int priority, String message) {
    // This is the only place the flag is checked. log(String) reaches here with priority 4.
    if (logging) {
      log(priority, OCSP_TAG, message);
    }
  }

  /**
   * Used by the OCSP Handler to log debug information
   * @param e The Throwable to log along with its stack trace
   */
  public static void logStackTraceOfThrowable(Throwable e) {
    // Not gated by the logging flag.
    logStackTraceOfThrowable(OCSP_TAG, e);
  }

  /**
   * @return whether or not logging is enabled
   */
  public static boolean isLogging() {
    return logging;
  }

  /**
   * Sets whether or not we will be logging
   * @param loggingIn
   */
  public static void setLogging(boolean loggingIn) {
    // The flag is static, so this affects every caller of this class but leaves CertStatusLogger's
    // flag unchanged.
    logging = loggingIn;
  }
}
