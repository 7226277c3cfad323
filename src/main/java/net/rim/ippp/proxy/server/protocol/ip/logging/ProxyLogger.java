/*
 * Static front end to the "LOG" service, which is acquired from the application's service broker
 * on first use. Every public method checks IPLayerSharedData.isLoggingOn first, except
 * logStackTraceOfThrowable. Text messages are split into lines, and each line becomes one row of a
 * PaneLogAttribute carrying the category and an optional event key. The attribute is then passed
 * to Logger2 with the level and any throwable. If acquiring the service throws, initialized stays
 * false, so each later call retries init, and calls return silently while logService is null.
 */
package net.rim.ippp.proxy.server.protocol.ip.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging.at.Logger2;
import net.rim.ippp.logging.at.TextSanitizer;
import net.rim.ippp.util.StackTraces;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyLogger
{
  public static Logger2 logService = null;

  /**
   * If acquireService returns null without throwing, this still becomes true, and later calls stop
   * at the null check without retrying.
   */
  public static boolean initialized = false;

  public static void init()
  {
    try
    {
      if( logService == null )
      {
        logService = (Logger2) IPProxyServiceApplication
            .getServiceBroker().acquireService( "LOG" );
      }
    }
    catch( Exception e )
    {
      System.out.println( "NO LogService Loaded" );
      // Returning here leaves initialized false, so the next log call tries the lookup again.
      return;
    }
    initialized = true;
  }

  private static void internallog( int level, String logAttribute, String logMessage, Throwable t )
  {
    if( !initialized )
    {
      init();
    }
    if( logService == null )
    {
      return;
    }

    PaneLogAttribute attribute = null;
    PaneLogAttribute temp = new PaneLogAttribute();

    if( logMessage != null )
    {
      // one log line per line of the message
      StringTokenizer stok = new StringTokenizer( logMessage, "\r\n" );

      while( stok.hasMoreTokens() )
      {
        temp.add( ResourceKeys.categoryKey, ResourceKeys.logCategory );
        if( logAttribute != null )
        {
            temp.append( ResourceKeys.EVENT_KEY, logAttribute );
        }
        temp.append( null, stok.nextToken() );
        temp.newLine();
      }
    }

    // A null message, or one made only of line breaks, still sends an empty attribute to the
    // service.
    attribute = temp;

    logService.log( level, attribute, t );
  }

  public static void log( String logMessage )
  {
    if( IPLayerSharedData.isLoggingOn() )
    {
        internallog( 4, null, logMessage, null );
    }
  }

  public static void log( int level, String logMessage )
  {
    if( IPLayerSharedData.isLoggingOn() )
    {
        internallog( level, null, logMessage, null );
    }
  }

  public static void log( int level, PaneLogAttribute attribute )
  {
    if( IPLayerSharedData.isLoggingOn() )
    {
        // The attribute is flattened with toString, and internallog then splits it into rows
        // again. A null attribute throws NullPointerException.
        internallog( level, null, attribute.toString(), null );
    }
  }

  public static void log( int level, MultilinePaneLogAttribute multilineAttribute )
  {
    if( IPLayerSharedData.isLoggingOn() )
    {
      if( !initialized )
      {
          init();
      }
      if( logService == null )
      {
          return;
      }

      // This path bypasses internallog, so the category is added to the caller's attribute object
      // itself.
      multilineAttribute.add( ResourceKeys.categoryKey,
          ResourceKeys.logCategory, true );

      logService.log( level, multilineAttribute, null );
    }
  }

  public static void logStackTraceOfThrowable( int level,
                                               Throwable t )
  {
      // This path skips the isLoggingOn check. Each line of the trace is tagged with the exception
      // event, and the throwable itself is passed along as well.
      internallog( level, ResourceKeys.exceptionEvent, StackTraces.stackTraceToString( t ), t );
  }

  public static void logThreadStatus( int logLevel,
                                      String threadName,
                                      String status )
  {
    if( IPLayerSharedData.isLoggingOn() )
    {
      PaneLogAttribute log = new PaneLogAttribute();
      log.add( ResourceKeys.threadNameKey, threadName );
      // The status string becomes the event key on the single thread-name row.
      internallog( logLevel, status, log.toString(), null );
    }
  }

  /**
   *  Look up the internationalized string for the given key.
   *  @see TextSanitizer#getString(String)
   *  @param resourceKey Key of the string to fetch
   */
  public static String getResource( String resourceKey )
  {
    return TextSanitizer.getString( resourceKey );
  }

}
