package net.rim.protocol.iplayer.connection.handler.device.ldap.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

/**
 * Logging functionality for the LDAP Handler.
 */
public class LdapHandlerLogger 
             extends HandlerLogger
{
  /**
   * Logging value, specifies whether logging is enabled or not.
   */
  private static boolean logging = false;
  
  /**
   * The name of this handler.
   */
  private static final String thisHandlerName = "LDAP";

  /**
   * Configuration option, determines whether logging is turned on or not.
   */
  private static final String KEY_DEBUG_LOGGING = "application.handler.ldap.logging";

  /**
   * Read once at class load. Any failure while reading the property, including failing to get the
   * properties instance, leaves logging off.
   */
  static
  {
    try
    {
      logging = RimPublicProperties.getInstance().getBooleanProperty(KEY_DEBUG_LOGGING,false);
    }
    catch(Throwable t) {}
  }
  
  /**
  * Logs the given string at the default level (4).
  * @param s the string to be logged.
  */
  public static void log( String s ) 
  {
    log(LogService.LEVEL_DEBUG,s);
  }

  /**
   * Logs the given string at the desired level.
   * @param level Logging level.
   * @param s The string to be logged.
   */
  public static void log( int level, String s ) 
  {
    // Messages are dropped unless the flag is on. setLogging can change the flag at runtime.
    if( logging )
    {
      HandlerLogger.log(level, thisHandlerName, s);
    }
  }
 
  /**
   * Logs a stack trace of a Throwable object. 
   * @param t the throwable that just got caught that you would like to debug, or just get a stack trace of
   */
  public static void logStackTraceOfThrowable(Throwable t) {
    // Stack traces are passed on whether or not the logging flag is set.
    HandlerLogger.logStackTraceOfThrowable(thisHandlerName,t);
  }
  
  /**
   * @return true if currently logging, false in all other cases.
   */
  public static boolean isLogging() 
  {
    return logging;
  }
  
  /**
   * @param log the new value of the logging flag for this class.
   */
  public static void setLogging(boolean log) 
  {
    logging = log;
  }
}
