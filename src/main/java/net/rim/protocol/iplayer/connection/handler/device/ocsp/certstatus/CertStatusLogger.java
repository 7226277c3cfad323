package net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

/**
 *  Using this class to log Cert Status Handler Information
 */
public class CertStatusLogger extends HandlerLog {
  // whether we should log or not
  private static boolean logging;

  // prefix for logging
  private static final String CERT_STATUS_TAG = "CERTSTATUS";

  // the property to determine if logging is enabled or disabled
  private static final String LOGGING_PROPERTY = "application.handler.ocsp.logging";

  // we read the property ("application.handler.ocsp.logging") in the
  // block below
  static {
    // The flag is read once, when the class loads. A later change to the property has no effect
    // unless setLogging is called. Any Throwable, including an Error from getInstance, leaves
    // logging off, so loading this class cannot fail.
    logging = false;
    try {
      logging = (RimPublicProperties.getInstance()).getBooleanProperty(LOGGING_PROPERTY, false);
    } catch (Throwable e1) {
      logging = false;
    }
  }

  /**
   * Used by the Cert Handler to log information of importance as required using a default version of logging
   * @param message
   *         information to log
   */
  public static void log(String message) {
    log(LogService.LEVEL_DEBUG, message);
  }

  /**
   * Used by the Cert Handler to log information of importance with the given tag using the default
   * logging priority
   * @param tag
   *         prefix for the logged information
   * @param message
   *         information to log
   */
  public static void log(String tag, String message) {
    // Uses the same default priority of 4 as log(String), but with the caller's tag instead of
    // CERT_STATUS_TAG.
    logWithTag(LogService.LEVEL_DEBUG, tag, message);
  }

  /**
   * Used by the Cert Handler to log information of importance as required using an application specific
   * logging priority
   * @param message
   *         information to log
   */
  public static void log(int priority, String message) {
    logWithTag(priority, CERT_STATUS_TAG, message);
  }

  /**
   * Logs the information with the given priority and tag if logging is enabled
   * @param message
   *         information to log
   */
  private static void logWithTag(int priority, String tag, String message) {
    // Calls the inherited three-argument log. Every message overload of this class passes through
    // this check.
    if (logging) log(priority, tag, message);
  }

  /**
   * Used by the Cert Handler to log debug information
   * @param e
   *            The Throwable to log along with its stack trace
   */
  public static void logStackTraceOfThrowable(Throwable e) {
    // Unlike the log overloads, this path does not check the logging flag here.
    logStackTraceOfThrowable(CERT_STATUS_TAG, e);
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
    // The flag is static, so this switches logging for every caller in the process. OcspLogger
    // reads the same property at load but keeps its own flag.
    logging = loggingIn;
  }
}
