/*
 * Loads a device's storage record through DeviceMappingCache. It answers only for the key
 * "DeviceProperties" and returns null for any other key, for an unknown device, or on any
 * exception. Before loading it acquires the JDBC service when the "db" feature is present. It logs
 * each load together with the time the load took.
 */
package net.rim.shared.device.storage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.jdbc.DbConnection;
import net.rim.ippp.jdbc.JdbcService;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.admin.DeviceRecord;
import net.rim.shared.SharedLogger;

public class DevicePersistenceDB implements DevicePersistenceInterface {

    private JdbcService jdbcService = null;

    public DeviceStorageRecord load(String namespace) {
        // The one-argument form always asks for the "DeviceProperties" record.
        return load(namespace, "DeviceProperties");
    }

    public DeviceStorageRecord load(String namespace, String key) {
                 
        DeviceStorageRecord theRecord = null;

        ResultSet rs = null;
        DbConnection conn = null;
        
        try {
            // The null check comes before equals, so a null key returns null without reaching the
            // cache.
            if(key!=null && key.equals("DeviceProperties")) { 
                aquireService();

                SharedLogger.log(4, SharedLogger
                        .getResource("LOAD_RECORD_FROM_DB")
                        + namespace);

                long startTime = Calendar.getInstance().getTimeInMillis();

                DeviceRecord theDeviceRecord = DeviceMappingCache.getInstance()
                        .loadDevice(namespace);

                long endTime = Calendar.getInstance().getTimeInMillis();

                if (theDeviceRecord != null) {
                    // The record is built without an expiry date, so isExpirable is false and in
                    // DeviceStorage only the global cache age applies to it.
                    theRecord = new DeviceStorageRecord("DeviceProperties", theDeviceRecord);

                    SharedLogger.log(4, SharedLogger
                            .getResource("LOADED_RECORD_FROM_DB")
                            + theDeviceRecord.toString()
                            + "; DeltaTime:"
                            + (endTime - startTime));

                }
            }

        } catch (Exception e) {
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException ignore) {
            }
         
            if (jdbcService != null && conn != null) {
               try {
                  jdbcService.releaseSession(conn);
               } catch (Exception ignore) {
               }
            }
        }

        return theRecord;
    }

    public void save(String namespace) {

    }

    public void save(String namespace, String key) {

    }

    private void aquireService() {
        try {
            // The lookup runs until it succeeds once per instance. Without the "db" feature
            // jdbcService stays null, and load still proceeds through the cache.
            if (jdbcService == null && Features.hasFeature("db"))
                jdbcService = (JdbcService) IPProxyServiceApplication
                        .getServiceBroker().acquireService("JDBC");
        } catch (Exception e) {
            // A failed lookup is logged at priority 1 and load continues.
            SharedLogger.log(1, e.getMessage());
        }
    }
}
