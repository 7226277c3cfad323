package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Factory class to build the PIN access logger instance depending upon the specified type "log4j" or another value of
 * the configuration parameter. The default access logger is the <code>PinAccessLogger</code> class.
 */
public class AccessLoggerFactory {

 /**
  * The static reference to the <code>AccessLogger</code> instance
  */
 private static AccessLogger loggerInstance;

 /**
  * Static block detects the selected implementation to use based on the configuration parameter and constructs the
  * instance.
  */
 static {
  // The logger is chosen once, when the class is initialized, so later property changes have no
  // effect. Any value other than "log4j", including no value, selects PinAccessLogger.
  String loggerType = RimPublicProperties.getInstance().getProperty("Logging.access.pin.logger.type"); //$NON-NLS-1$
  if ("log4j".equals(loggerType)) { //$NON-NLS-1$
   loggerInstance = new AccessLogImpl();
  }
  else {
   loggerInstance = new PinAccessLogger();
  }
 }

 /**
  * Retrieves the <code>AccessLogger</code> implementation selected by the configuration.
  * 
  * @return The <code>AccessLogger</code> instance responsible for logging access events
  */
 public static AccessLogger getLogger() {

  // note that the logger instance gets initialized statically
  return loggerInstance;
 }

}
