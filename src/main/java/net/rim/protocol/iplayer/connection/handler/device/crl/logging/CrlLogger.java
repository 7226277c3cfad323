package net.rim.protocol.iplayer.connection.handler.device.crl.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

public class CrlLogger extends HandlerLog {

  private static boolean logging = false;
  private static final String TAG = "CRL";
  private static final String LOGGING_KEY = "application.handler.crl.logging";

  /**
   * Set logging based on the configuration "application.handler.crl.logging"
   */

  static {
    // Read once when the class loads. A failed read leaves logging off, and later changes take
    // effect only through setLogging.
    try {
      logging = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_KEY, false);
    } catch (Throwable t) {
      // Ignore failures reading the property; logging stays off.
    }
  }

  /**
   * Log message at level 4
   * 
   * @param message String
   */
  public static void log(String message) {
    if (!logging) {
      return;
    }

    log(LogService.LEVEL_DEBUG, message);
  }

  
  /**
   * Log message
   * 
   * @param level int
   * @param message String
   */
  public static void log(int level, String message) {

    if (!logging) {
      return;
    }

    // Calls the three-argument log inherited from HandlerLog, so every line carries the CRL tag.
    CrlLogger.log(level, TAG, message);
  }

  

  /**
   * Called when a Throwable is caught.
   * 
   * @param t Throwable
   */
  public static void logStackTraceOfThrowable(Throwable t) {

    // Not gated by the logging flag, so stack traces are written even when logging is off.
    CrlLogger.logStackTraceOfThrowable(TAG, t);
  }
  
    
  /**
   * Return logging status
   * @return boolean
   */
  public static boolean isLogging() {
    return logging;
  }
  
  /**
   * Set the logging
   * @param value boolean
   */
  public static void setLogging(boolean value) {
    CrlLogger.logging = value;
  }


  /**
   * Return the name of this logger.
   * 
   * @return String
   */
  public static String getName() {
    return TAG;
  }

}
