package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * AccessLoggerFactory is used to all for the construction of AccessLoggers based on
 * the configuration properties.
 */
public class AccessLoggerFactory 
{
   private static AccessLogger accessLogger;
   /**
    * Chosen once, when the class loads. Only the exact value "log4j" selects Log4jAccessLogger;
    * anything else, including no value, uses QueuedAccessLogger.
    */
   static
   {
	  if ( "log4j".equals( RimPublicProperties.getInstance(  )
	        .getProperty( "Logging.access.pin.logger.type" ) ) )
	  {
	      accessLogger = new Log4jAccessLogger(  );
	  }
	  else
	  {
	      accessLogger = new QueuedAccessLogger(  );
	  }
   }
   
   /**
    * getter for the access logger
    * @return AccessLogger of the correct instance
    */
   public static AccessLogger getAccessLogger(  )
   {
      return accessLogger;
   }
}
