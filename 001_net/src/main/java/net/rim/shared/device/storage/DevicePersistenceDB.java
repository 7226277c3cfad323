/*
 * Supplies device-property records to the in-memory device storage. A load under
 * DeviceStorage.devicePropertiesKey fetches the DeviceRecord from MappingCache, wraps it in a
 * DeviceStorageRecord that expires one day later, and logs how long the fetch took. Any other key,
 * a null key, a missing record or an exception gives null. Both save methods do nothing.
 */
package net.rim.shared.device.storage;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.admin.DeviceRecord;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.services.jdbc.DbSession;
import net.rim.ippp.services.jdbc.JdbcServiceInterface;
import net.rim.shared.SharedLogger;

public class DevicePersistenceDB implements DevicePersistenceInterface
{
    private JdbcServiceInterface jdbcService = null;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final int oneDayInMillis = 24 * 60 * 60 * 1000;
    
    public DeviceStorageRecord load(String deviceId)
    {
        // The single-argument form always asks for the device properties record.
        return load(deviceId, DeviceStorage.devicePropertiesKey);
    }

    public DeviceStorageRecord load(String deviceId, String key)
    {
        DeviceStorageRecord result = null;
        
        DbSession conn = null;
        ResultSet rs = null; 
        // The empty catch below swallows any exception from the lookup, so callers get null just
        // as for an unknown device.
        try
        {
            // Only the device properties key is served; every other key falls through with result
            // still null.
            if (key != null && key.equals(DeviceStorage.devicePropertiesKey))
            {
                DeviceRecord record = null;
                aquireService();
                SharedLogger.log(4, 
                    SharedLogger.getResource("LOAD_RECORD_FROM_DB") + deviceId);
                long start = Calendar.getInstance().getTimeInMillis();
                record = MappingCache.getInstance().fetchRecord(deviceId);
                long end = Calendar.getInstance().getTimeInMillis();
                if (record != null)
                {
                    result = new DeviceStorageRecord(key, record);
                    // Given a load at time T, the expiry is T + 86,400,000 ms, and
                    // DeviceStorage.get drops and expires the cached copy once that moment has
                    // passed.
                    result.setExpiryDate(new java.sql.Date(System.currentTimeMillis() + oneDayInMillis));
                SharedLogger.log(4, 
                    SharedLogger.getResource("LOADED_RECORD_FROM_DB") + record.toString() +
                    "; DeltaTime:" + (end - start));
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {                
            try
            {
                if (rs != null) rs.close();
            }
            catch(SQLException ex) {}            
            try
            {                
                if (jdbcService != null && conn != null)
                {
                    jdbcService.releaseSession(conn);
                }
            }
            catch(Exception e) {}
        }
        
        return result;
    }
    
    public void save(String deviceId)
    {        
    }
    
    public void save(String deviceId, String key)
    {
    }

    private void aquireService()
    {
        try
        {
            // The service is acquired at most once and only when the "db" feature is on; on
            // failure the message is logged at level 1 and the field stays null, so the next load
            // tries again.
            if (jdbcService == null && Features.hasFeature("db"))
            {
                jdbcService = (JdbcServiceInterface)IPProxyServiceApplication
                    .getServiceBroker().acquireService("JDBC");
            }
        }
        catch(Exception e) 
        {
            SharedLogger.log(1, e.getMessage());
        }
    }
    
}
