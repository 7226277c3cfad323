/*
 * Writes CRL handler messages under the "CRL" tag. A switch read once from the
 * application.handler.crl.logging property when the class loads decides whether they are written.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.logging6.PaneLogger;

public class CrlLog extends PaneLogger
{
  private static boolean loggingEnabled;
  private static final String logTag = "CRL";
  private static final String loggingProperty = "application.handler.crl.logging";

  static
  {
    loggingEnabled = false;

    // Any Throwable while reading the property leaves logging off instead of failing class
    // initialization.
    try
    {
      loggingEnabled = RimPublicProperties.getInstance().getBooleanProperty("application.handler.crl.logging", false);
    }
    catch (Throwable t)
    {
    }
  }

  public static void log(String message)
  {
    if (!loggingEnabled) {
      return;
    }
    // Messages given without a level are logged at level 4.
    log(4, message);
  }

  public static void log(int level, String message)
  {
    if (!loggingEnabled) {
      return;
    }
    log(level, "CRL", message);
  }

  public static void logException(Throwable t)
  {
    // Stack traces are logged even when the switch is off.
    logStackTraceOfThrowable("CRL", t);
  }

  public static boolean isLoggingEnabled()
  {
    return loggingEnabled;
  }

  public static void setLoggingEnabled(boolean enabled)
  {
    // Overrides the property value at runtime.
    loggingEnabled = enabled;
  }
}
