/*
 * Static helpers that send messages, log attributes and stack traces to HandlerLogger under the
 * fixed tag TLS; messages and attributes go at debug level.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class TlsLogger extends HandlerLogger
{
 /**
  * Holds the same text, but each method passes the literal "TLS" directly instead of this
  * constant.
  */
 private static final String logTag = "TLS";

 public static void logMessage(String message)
 {
  try {
   HandlerLogger.log(LogService.LEVEL_DEBUG, "TLS", message);
  } catch (IndexOutOfBoundsException e) {
    throw e;
  } catch (IllegalArgumentException e) {
    throw e;
  }
 }

 public static void logAttribute(PaneLogAttribute attribute)
 {
  try {
   HandlerLogger.log(LogService.LEVEL_DEBUG, "TLS", attribute);
  } catch (IndexOutOfBoundsException e) {
    throw e;
  } catch (IllegalArgumentException e) {
    throw e;
  }
 }

 public static void logThrowable(Throwable t)
 {
  try {
   // This call takes no level argument, unlike the two calls above.
   HandlerLogger.logStackTraceOfThrowable("TLS", t);
  } catch (NullPointerException npe) {
    throw npe;
  } catch (IndexOutOfBoundsException ioobe) {
    throw ioobe;
  }
 }

}
