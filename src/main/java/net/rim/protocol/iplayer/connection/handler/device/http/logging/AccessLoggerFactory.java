package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.log.LoggingConfigKeys;

/**
 * Factory class for getting the instance of the access logger. The access logger is
 * used to write the access logs. 
 *
 */
public class AccessLoggerFactory implements LoggingConfigKeys {

    /**
     * Chosen once when the class loads. Only the exact value "log4j" selects the Log4j logger; any
     * other value, or none, gives the file logger.
     */
    private static ContactStore loggerImpl = null;
    
    static {
        // Initialize the appropriate access logger based on the logging properties
        if ("log4j".equals(RimPublicProperties.getInstance().getProperty("Logging.access.logger.type")))
            loggerImpl = new Log4jAccessLogger();
        else
            loggerImpl = new FileAccessLogger();       
    }
    
    public static ContactStore getInstance() {
        return loggerImpl;
    }
}
