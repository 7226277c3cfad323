/*
 * Declares the monitoring service: registration and lookup of monitored properties, reading a
 * property's value for a time window and BES name, and event logging. It also hands out JDBCSqlJob
 * instances by priority and starts the database connection, so monitor data can be stored through
 * the JDBC service. MonitorListenerRunnable answers network queries through
 * getMonitorPropertyValue.
 */
package net.rim.shared.service.monitor;

import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.jdbc.JDBCSqlJob;
import net.rim.utility.monitor.MonitorObject;
import net.rim.utility.monitor.MonitorObjectValue;

/**
 * The <code>MonitorService</code> provides access to monitor properties and statistics
 *
 */
public interface MonitorService extends Service {
    
    /**
     * Registry key for this service, in the same way JDBCService and LogService expose their own
     * serviceName.
     */
    public static final String serviceName = "Monitor";
    
    /**
     * Gets a monitor property by name.
     * @param aPropertyName
     * @return MonitorObject
     */
    MonitorObject getMonitorProperty(String aPropertyName);
    /**
     * Adds a MonitorObject (to be monitored)
     */
    void addMonitorProperty(MonitorObject aMo) throws ServiceException;
    /**
     * Removes a MonitorObject (by name)
     */
    void removeMonitorProperty(String aPropertyName);
    /**
     * Gets the value of a MonitorProperty by name for a period of time.
     * @param aPropertyName
     * @param aFromTime
     * @param aToTime
     * @param aBESName
     * @return MonitorObjectValue
     */
    MonitorObjectValue getMonitorPropertyValue(String aPropertyName, long aFromTime, long aToTime, String aBESName) 
    	throws ServiceException;
    /**
     * Log an event
     * @param aEventName
     * @param aParameters
     */
    void logEvent(String aEventName, String[] aParameters);
    /**
     * Gets a JDBCSqlJob
     */
    JDBCSqlJob getJDBCSqlJob(int aPriority);
    
    /**
     * Initiates the database connection
     */
    void initDatabaseConnection(boolean aRetry);
}
