/*
 * Static helpers that forward messages, pane log attributes and throwable stack traces to the
 * inherited TranscoderLogger methods, each tagged with the fixed name "vnd.rim.ucs".
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs.a;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UcsTranscoderLogger extends TranscoderLogger
{
  private static final String transcoderName = "vnd.rim.ucs";

  protected UcsTranscoderLogger()
  {
  }

  public static void log(String message)
  {
    // The name is written as a literal here and in the other two methods, so editing
    // transcoderName alone would not change what is logged.
    log("vnd.rim.ucs", message);
  }

  public static void log(PaneLogAttribute attr)
  {
    log("vnd.rim.ucs", attr);
  }

  public static void logStackTraceOfThrowable(Throwable t)
  {
    logStackTraceOfThrowable("vnd.rim.ucs", t);
  }
}
