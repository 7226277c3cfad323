/*
 * Logs LDAP messages under the LDAP tag only when the application.handler.ldap.logging property
 * was true at class load.
 */
package torbeto.mirrim.gateway;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

public class LdapLogger extends HandlerLogger
{
  private static final String logTag = "LDAP";
  private static final String loggingPropertyKey = "application.handler.ldap.logging";
  /**
   * Stays false when the property is missing or reading it throws, since the static block swallows
   * the exception.
   */
  private static boolean loggingEnabled;

  static
  {
    try
    {
      RimPublicProperties properties = RimPublicProperties.getInstance();
      loggingEnabled = properties.getBooleanProperty(loggingPropertyKey, false);
    }
    catch (Throwable t)
    {
      // A static block must complete without exceptions
    }
  }

  public static void logInfo(String msg)
  {
    logAtLevel(LogService.LEVEL_DEBUG, msg);
  }

  /**
   * logInfo funnels here at level 4; any other level is passed through unchanged.
   */
  public static void logAtLevel(int level, String msg)
  {
    if(loggingEnabled)
    {
      HandlerLogger.log(level, logTag, msg);
    }
  }

  /**
   * Stack traces bypass loggingEnabled and are always written.
   */
  public static void logThrowable(Throwable t)
  {
    HandlerLogger.logStackTraceOfThrowable(logTag, t);
  }
}
