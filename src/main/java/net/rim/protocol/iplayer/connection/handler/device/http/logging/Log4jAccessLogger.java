/*
 * Sends web access records to an access log service when access logging is on. init reads the
 * access and PIN flags, turns access logging off if the log directory is missing, and configures a
 * new service. The constructor runs init and then subscribes two listeners: one re-runs init and
 * the other refreshes just the PIN flag. Each logAccess call builds an AccessRecord that carries
 * the current PIN flag and logs it at info level.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.io.File;
import java.net.URL;
import java.util.Date;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.log.AccessLogService;
import net.rim.shared.service.log.LogService;

/**
 * Logs web access using the Log4j logging mechanism
 * 
 */
public class Log4jAccessLogger implements ContactStore {

    
    /**
     * Read on every logAccess call; stays false when the directory is absent or configuring fails,
     * so the service is never used in those cases.
     */
    private boolean accessLogEnabled = false;
    /**
     * Package-visible so that the PIN listener can set it directly.
     */
    boolean pinLoggingEnabled = false;

    private AccessLogService logger;
    
    protected void init() {
        RimPublicProperties properties = RimPublicProperties.getInstance();
        accessLogEnabled = properties.getBooleanProperty("Logging.access", false);
        pinLoggingEnabled = properties.getBooleanProperty("Logging.access.pin", false);
        
        if (accessLogEnabled) {
            // Check if we can find the logging directory
            String logDir = properties.getProperty("Logging.file.location", "logs", true);
            // The location defaults to logs; logging stays on only if that path exists and is a
            // directory.
            if (logDir == null)
                accessLogEnabled = false;
            else
                accessLogEnabled  = new File(logDir).isDirectory();            
        }
        
        if(accessLogEnabled) {
            // A new service is created on every successful init, so each configuration change
            // replaces the previous one.
            logger = new AccessLogService();
            try {
                logger.configure(RimPublicProperties.getInstance());
            } 
            
            catch(ObjectPoolException e) {
                // Turns logging off so that logAccess never calls an unconfigured service.
                accessLogEnabled = false;
                return;
            }
        }
    }
    
    /**
     * Constructor.
     */
    Log4jAccessLogger() {
        init();
        
        // Listen for config changes
        {
            AdminService admin = (AdminService) 
                IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            admin.subscribe("Logging.access", new AccessLogConfigListener(this), false);
            // The PIN key gets its own listener, so changing it does not rebuild the service.
            admin.subscribe("Logging.access.pin", new AccessPinConfigListener(this), false);
        }
    }

    @Override
    public void logAccess(String pin, String method, String uri, int statusCode,
            long duration, int responseSize, String contentType, String proxy) {
        if (accessLogEnabled) {
            AccessRecord record = new AccessRecord(this, pinLoggingEnabled, new Date(), pin, 
                    method, uri, statusCode, duration, responseSize, contentType, proxy);
            logger.logObject(LogService.LEVEL_INFO, record);
        }
    }

    @Override
    public void logAccess(String pin, String method, URL url, int statusCode,
            long duration, int responseSize, String contentType, String proxy) {
        // The URL overload converts to text and uses the string path, so both forms produce
        // identical records.
        if (accessLogEnabled)
            logAccess(pin, method, url.toString(), statusCode, duration, responseSize, contentType, proxy);
    }
}
