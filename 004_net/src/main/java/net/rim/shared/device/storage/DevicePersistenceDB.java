/*
 * Loads a device's stored properties by asking the device mappings to refresh PIN/email data for a
 * device key, then wraps the mapping in a storage record keyed by the element name, after lazily
 * fetching a JDBC service from the service broker.
 */
package net.rim.shared.device.storage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;

import torbeto.mirrim.gateway.DatabaseService;
import torbeto.mirrim.gateway.DatabaseAccess;

public class DevicePersistenceDB implements DevicePersistenceInterface {

  /**
   * Stays null until initDatabaseService acquires the service.
   */
  private DatabaseService dbService = null;

  /* (non-Javadoc)
   * @see net.rim.shared.device.storage.DevicePersistenceInterface#load(java.lang.String)
   */
  public DeviceStorageRecord load(String deviceKey) {
    return load(deviceKey, DeviceStorageKey.DEVICE_PROPERTIES);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * net.rim.shared.device.storage.DevicePersistenceInterface#load(java.lang.String,
   * java.lang.String)
   */
  public DeviceStorageRecord load(String deviceKey, String element) {
    DeviceStorageRecord ret = null;
    ResultSet rs = null;
    DatabaseAccess dbBackup = null;
    try {
      // A null element or any other element skips the lookup, so the method returns null.
      if (element != null && element.equals(DeviceStorageKey.DEVICE_PROPERTIES)) {

        // Acquisition problems are only logged there, so the mapping refresh still runs.
        initDatabaseService();

        SharedLogger.log(4, SharedLogger.getResource("LOAD_RECORD_FROM_DB")
            + deviceKey);
        long startTime = Calendar.getInstance().getTimeInMillis();
        MappingRecord temp = DeviceMappings.getInstance().refreshPinEmailData(deviceKey);
        // A start of 1000 ms and an end of 1042 ms is logged as DeltaTime:42.
        long endTime = Calendar.getInstance().getTimeInMillis();

        // A key with no mapping leaves ret null, the same result as an unsupported element.
        if (temp != null) {
          // No expiry date is given, so the record is not expirable.
          ret = new DeviceStorageRecord(element, temp);
          SharedLogger.log(4, SharedLogger.getResource("LOADED_RECORD_FROM_DB")
              + temp.toString() + "; DeltaTime:" + (endTime - startTime));
        }
      }
    } catch (Exception e) {
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException e) {
        }
      }
      if (dbService != null && dbBackup != null) {
        try {
          dbService.setDatabase(dbBackup);
        } catch (Exception e) {
        }
      }

    }

    return ret;
  }

  public void save(String deviceKey) {

  }

  public void save(String deviceKey, String key) {

  }

  private void initDatabaseService() {

    try {
      // The broker is asked only while the field is null; if the "db" feature is off, the field
      // stays null and the check repeats on every load.
      if (dbService == null) {
        if (Features.hasFeature("db")) {
          dbService = (DatabaseService) IPProxyServiceApplication.getServiceBroker().acquireService(
              "JDBC");
        }
      }
    } catch (Exception e) {
      // The field stays null, so the next load tries again.
      SharedLogger.log(1, e.getMessage());
    }

  }

}
