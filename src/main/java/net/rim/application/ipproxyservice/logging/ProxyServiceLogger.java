/*
 * Static front for ApplicationLogger that fills in ApplicationInfo.applicationName as the layer,
 * so proxy-service code can log messages, attribute panes and stack traces without naming it;
 * logAttribute always logs at debug level.
 */
package net.rim.application.ipproxyservice.logging;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyServiceLogger extends ApplicationLogger {
  
  public static void log(int severity,String message)
  {
    ApplicationLogger.log(severity,ApplicationInfo.applicationName,message);
  }
  
  public static void logAttribute(PaneLogAttribute log)
  {
    ApplicationLogger.log(ApplicationInfo.applicationName,log);
  }
  
  public static void logStackTraceOfThrowable(Throwable e)
  {
    ApplicationLogger.logStackTraceOfThrowable(ApplicationInfo.applicationName,e);
  }

}
