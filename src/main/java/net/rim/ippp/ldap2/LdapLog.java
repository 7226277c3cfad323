/*
 * Static LDAP logger whose messages go out under the tag "LDAP" only when enabled, a setting read
 * once from a configuration property that defaults to off.
 */
package net.rim.ippp.ldap2;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.logging6.PaneLogger;

public class LdapLog extends PaneLogger
{
  private static boolean loggingEnabled = false;
  private static final String LOG_TAG = "LDAP";
  private static final String LOGGING_PROPERTY = "application.handler.ldap.logging";

  static
  {
    // If the property cannot be read, logging stays disabled.
    try
    {
      loggingEnabled = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_PROPERTY, false);
    }
    catch (Throwable t)
    {
    }
  }

  public static void log(String s)
  {
    log(4, s);
  }

  public static void log(int level, String s)
  {
    if (loggingEnabled)
    {
      log(level, LOG_TAG, s);
    }
  }

  /**
   * Stack traces are logged even when logging is disabled.
   */
  public static void logException(Throwable t)
  {
    logStackTraceOfThrowable(LOG_TAG, t);
  }

  public static boolean isLoggingEnabled()
  {
    return loggingEnabled;
  }

  public static void setLoggingEnabled(boolean b)
  {
    loggingEnabled = b;
  }
}
