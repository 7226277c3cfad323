package torbeto.mirrim.mir;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * 
 * A basic Logging class that logs under the "CMIME" name.
 * 
 * This class helps simplify and increase readability of code.
 * 
 */
public class MimeLogger extends ApplicationLogger {

  /**
   * All three methods log under this one name, so changing it moves every entry this class writes.
   */
  private static final String LOG_NAME = "CMIME"; 

  /**
   * 
   * Logs a message with the specified severity.
   * 
   * @param severity The severity level
   * @param logMessage The message to be displayed as part of the log.
   */
  public static void logMessage(int severity, String logMessage) {
	  // The severity is passed on without any range check.
	  log(severity, LOG_NAME, logMessage);
  }

  /**
   * 
   * Logs a pane log attribute.
   * 
   * @param paneLog
   */
  public static void logAttribute(PaneLogAttribute paneLog) {
	log(LOG_NAME, paneLog);
  }

  /**
   * Logs exceptions.
   * 
   * @param exception
   */
  public static void logThrowable(Throwable exception) {
    logStackTraceOfThrowable(LOG_NAME, exception);
  }
}
