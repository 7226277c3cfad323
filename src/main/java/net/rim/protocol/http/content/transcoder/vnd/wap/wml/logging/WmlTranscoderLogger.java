package net.rim.protocol.http.content.transcoder.vnd.wap.wml.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Transcoder class to provide for logging to a consistent facility with consistent headers from all transcoders
 *
 */
public class WmlTranscoderLogger extends TranscoderLogger
{


  /*
   * Provide our protected constructor
   */
  protected WmlTranscoderLogger()
  {

  }

  /**
   * Write the given text into the current log file
   * @param output The text to write
   */
  public static void log(String output)
  {
    // Each method forwards to the inherited TranscoderLogger method with the fixed name
    // "vnd.wap.wml". transcoderName is a compile-time constant, so it is set before these static
    // calls run even though it is declared last.
    log(transcoderName, output);
  }

  /**
   * Write the PaneAttribute data into the current log file
   * @param debug The PaneAttribute to write
   */
  public static void logPaneAttribute(PaneLogAttribute debug)
  {
    log(transcoderName, debug);
  }

  /**
   * Method to extract the information about the stack back-trace of the exception. This function prints the
   * stack trace to the log file and doesn't frame it in any log-entries.
   * @param exception The exception whose exception trace is to be logged.
   */
  public static void logStackTraceOfThrowable(Throwable exception)
  {
    logStackTraceOfThrowable(transcoderName, exception);
  }

  // Define the name of this transcoder
  private static final String transcoderName = "vnd.wap.wml";
}
