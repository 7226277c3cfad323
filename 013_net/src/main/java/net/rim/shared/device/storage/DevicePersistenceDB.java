/*
 * Builds a device's properties record by refreshing its PIN and email mapping through
 * DeviceMappings and wrapping the mapping in a DeviceStorageRecord. Saving does nothing. The
 * two-argument load first acquires the JDBC service lazily through acquireDataService. It then
 * times the refresh call and logs the elapsed milliseconds. Any failure while loading is
 * swallowed, so callers get null rather than an exception.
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

import torbeto.mirrim.database.ConfigurableService;
import torbeto.mirrim.database.DatabaseAccess;

//
// Persist device storage to database
//

public class DevicePersistenceDB implements DevicePersistenceInterface {

  /**
   * Set lazily by acquireDataService and kept for later loads. It stays null when the "db" feature
   * is absent or acquisition fails.
   */
  private ConfigurableService dataService = null;  

  public DevicePersistenceDB () {
  }

  /**
   * Load data in a DeviceStorageRecord from DB
   * @param deviceKey
   * @return DeviceStorageRecord
   */
  public DeviceStorageRecord load (String deviceKey) {
    // Delegates with the device-properties key, the only key that produces a record.
    return (load (deviceKey, DeviceStorageKey.DEVICE_PROPERTIES));
  }

  /**
   * Load data in a DeviceStorageRecord from DB
   * @param deviceKey
   * @return DeviceStorageRecord
   */
  public DeviceStorageRecord load (String deviceKey, String propertyName) {

    DeviceStorageRecord dsr = null;
    MappingRecord mr = null;
    ResultSet rs  = null;

    DatabaseAccess originalDbAccess = null;

    try {
      // A null or any other property name skips the lookup, so load returns null.
      if ( (propertyName) != null) {
        if (propertyName.equals (DeviceStorageKey.DEVICE_PROPERTIES)) {
          acquireDataService();
          SharedLogger.log (4, SharedLogger.getResource ("LOAD_RECORD_FROM_DB") + deviceKey);
          long t1 = Calendar.getInstance ().getTimeInMillis ();
	  // The log line ends with t2-t1 in milliseconds; for example, readings of 1000 and 1012 give
	  // "DeltaTime:12".
	  mr = DeviceMappings.getInstance ().refreshPinEmailData (deviceKey);
          long t2 = Calendar.getInstance ().getTimeInMillis ();
          // A null mapping leaves dsr null, so load returns null.
          if (mr != null) {
            // The record is keyed by the property name and has no expiry date, so isExpirable
            // returns false.
            dsr = new DeviceStorageRecord (propertyName, mr);
            SharedLogger.log (4, SharedLogger.getResource ("LOADED_RECORD_FROM_DB") + mr.toString() +
                              "; DeltaTime:" + (t2-t1));
          }
        }
      }
    } catch (Exception e) {}
    finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex) {}
      }
      if (dataService != null && originalDbAccess != null) {
        try {
          dataService.setConfig (originalDbAccess);
        } catch (Exception ex) {}
      }
    }
    return dsr;
  }

  /**
   * Does nothing; records are not saved to DB.
   * @param deviceKey
   */
  public void save (String deviceKey) {
    
  }

  /**
   * Does nothing; records are not saved to DB.
   * @param deviceKey
   */
  public void save (String deviceKey, String propertyName) {
    
  }
  
  //
  // Obtain JDBC instance
  //

  private void acquireDataService() {
    try {
      // The null check means the broker is not asked again once a service has been acquired.
      if ((dataService == null) && Features.hasFeature ("db"))
        dataService = (ConfigurableService) IPProxyServiceApplication.getServiceBroker().acquireService ("JDBC");
    } catch (Exception e) {
      // Logged at level 1. dataService stays null, so the next load tries again.
      SharedLogger.log(1, e.getMessage());
    }
  }

}
