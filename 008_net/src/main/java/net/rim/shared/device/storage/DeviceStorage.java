package net.rim.shared.device.storage;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.push.PushService2;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.shared.SharedLogger;

/**
 * Keeps the storage records associated with a device.
 */
public class DeviceStorage implements DeviceStorageInterface, DeviceStorageKey  {
    
    /**
     * The static block below replaces this value with the property's hours times 3,600,000, e.g.
     * 24 hours gives 86,400,000 ms. The default 0 turns the expiry sweep off, and an int holds at
     * most 596 hours.
     */
    private static int expiryMillis = 24*60*60*1000;

    private static ConcurrentHashMap storagesByDevice = new ConcurrentHashMap();
    private static DevicePersistenceInterface persistence = DevicePersistenceFactory.getInstance().getPersistanceStore();

    // Record whether SRP enabled or not
    private static boolean srpEnabled = (RimPublicProperties.getInstance().getIntProperty("SRP.capability", 0) & 1) == 1;

    private ConcurrentHashMap records = new ConcurrentHashMap();
    private String deviceIdentificationString;
    
    static {
       
       expiryMillis = RimPublicProperties.getInstance().getIntProperty("application.cache.expiry.after.hours", 0);
       expiryMillis = expiryMillis * 60 * 60 * 1000;
    }


    private DeviceStorage() {
        this(null);
    }

    private DeviceStorage(String id) {
        super();
        setDeviceIdentificationString(id);
    }

    public void add(DeviceStorageRecord record) {
        if (record != null)
            records.put(record.getKey(), record);
    }

    public DeviceStorageRecord get(Object key) {
        return getImpl(key, true);
    }
    
    public DeviceStorageRecord get(Object key, boolean fallback) {
        return getImpl(key, fallback);
    }

    // when fallback is used, it indicates whether to use the DB if record not found in DeviceStorage
    private DeviceStorageRecord getImpl(Object key, boolean fallback) {
        DeviceStorageRecord record = null;

        if (key != null) {
            Date now = new Date();
            record = (DeviceStorageRecord) records.get(key);

            // only return the record if it's valid, otherwise remove it
            if (record != null && record.isExpirable() && now.after(record.getExpiryDate())) {
                records.remove(key);
                record.expire(deviceIdentificationString);
                record = null;
            }
        }

        if (fallback && record == null
                    && persistence != null
                    && deviceIdentificationString != null
                    && deviceIdentificationString.length() > 0
                    && !"NULLDEVICE".equals(deviceIdentificationString)) {
            
            record = persistence.load(deviceIdentificationString, (String) key);

            // update the record if required
            if (record != null)
                add(record);
        }

        return record;
    }

    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    /**
     * An empty or null id gets a new storage that is not registered and never falls back to the
     * store. Other ids are lowercased and, with SRP on and fallback requested, mapped to a user id
     * when the mapping cache has one.
     */
    private static DeviceStorage getDeviceStorageFor(String id, boolean useFallback) {
        if (id == null || id.length() == 0) {
            return new DeviceStorage();
        } else {
            // Storage Keys must always be lowercase normalized.
            id = id.toLowerCase();
            
      if (srpEnabled && useFallback) { // if enabled and we are in fallback mode
                // then map the id through the device mapping cache
                String device = DeviceMappingCache.getInstance().getUserId(id);
                
                if(device == null) id = (String) id;
                else               id = device; // squirrel the user id
            } 

            DeviceStorage storage = (DeviceStorage) storagesByDevice.get(id);
            
            if (storage == null) {
                storage = new DeviceStorage(id);
                storagesByDevice.put(id, storage);

                SharedLogger.log(5, SharedLogger.getResource("DEVICE_STORAGE_SIZE") + storagesByDevice.size());
            }
            return storage;
        }
    }

    public static DeviceStorage getDeviceStorageFor(String id) {
        return getDeviceStorageFor(id, true);
    }
    
    public static DeviceStorage getDeviceStorageForWithoutLookup(String id) {
        return getDeviceStorageFor(id, false);
    }

    public static ConcurrentHashMap getDeviceStorageRecordsWithKey(Object key) {
      ConcurrentHashMap active = new ConcurrentHashMap();

        for (Enumeration e = storagesByDevice.keys(); e.hasMoreElements();) {
            String id = (String) e.nextElement();
            DeviceStorageRecord record = ((DeviceStorage) storagesByDevice.get(id)).get(key);
            if (record != null)
                active.put(id, record);
        }
        return active;
    }

    public synchronized int getNumberOfRecords() {
        return records.size();
    }

    public void remove(DeviceStorageRecord record) {
        if (record != null)
            records.remove(record.getKey());
    }

    public void remove(Object key) {
        if (key != null)
            records.remove(key);
    }

    public void setDeviceIdentificationString(String id) {
        deviceIdentificationString = (id != null ? id.toLowerCase() : "NULLDEVICE");
    }

    public boolean contains(Object key) {
        return records.containsKey(key);
    }
    
    /**
    * for all devices in current storage, which still exist in refresh map,
    *  add a record with the given key holding the entry of that map
    */
    
    public static synchronized void refreshDeviceStorages(Hashtable subMap, String adAboutMeKey) {
        // if table is empty, keep the existing table
        if(subMap==null || subMap.isEmpty()) return;

        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_STORAGE") + subMap.size());
        
        long startTime = Calendar.getInstance().getTimeInMillis();
        
        // remove users/devices that are not in incoming map
        storagesByDevice.keySet().retainAll(subMap.keySet());
        
        // for each user/device that can be found in incoming map, either update or replace
        // device record in storage with corresponding refreshed device record from subMap
        for (Enumeration e = subMap.keys(); e.hasMoreElements(); ) {
            
            String deviceId = (String) e.nextElement();
            
            Object deviceRecord = subMap.get(deviceId);
    
            DeviceStorage theDeviceStorage = getDeviceStorageFor(deviceId, false);
            
            if (theDeviceStorage == null) continue;  // no record for device, skip
            
            DeviceStorageRecord theAdAboutMeRecord = theDeviceStorage.get(adAboutMeKey, false);
            
            if (theAdAboutMeRecord == null) { // no record for adAboutMe, then make and store new one
                theDeviceStorage.add(new DeviceStorageRecord(adAboutMeKey, deviceRecord));
            }
            else {  // there was record, so update it
                theAdAboutMeRecord.setData(deviceRecord);
            }
        }

        long endTime = Calendar.getInstance().getTimeInMillis();
        SharedLogger.log(4, SharedLogger.getResource("REMOVE_DEVICE_STORAGE") + storagesByDevice.size());   
        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_STORAGE_END") + (endTime - startTime));
    }
    
    /**
    * for all devices in current storage, set the coverage state to TRUE.  
    */
    public static synchronized void resetDeviceCoverages() {
        
        PushService2 pushService = null;
        
        try {
            pushService = (PushService2)IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
        } catch (Exception e) {
            pushService = null;
        }
        
        for (Enumeration e = storagesByDevice.keys(); e.hasMoreElements(); ) {
            
            String deviceId = (String) e.nextElement();
            
            DeviceStorage theDeviceStorage = (DeviceStorage) storagesByDevice.get(deviceId);
            
            DeviceStorageRecord theDeviceCoverageRecord = (DeviceStorageRecord) theDeviceStorage.get("DeviceCoverage");
            
            if (theDeviceCoverageRecord != null) {
                Boolean b = (Boolean) theDeviceCoverageRecord.getData(); // coverage state variable
                
	            if (b.booleanValue()==false) { // if coverage WAS set to false, then set to true
	                
	                theDeviceStorage.add(new DeviceStorageRecord("DeviceCoverage", new Boolean(true)));
	            }
            }
	        
	        // if push service then turn on any push addresses which have notification sets defined
	        if(pushService != null) {
	            
	            DeviceStorageRecord rec = (DeviceStorageRecord) theDeviceStorage.get("CoverageNotificationList");
	            
	            if(rec != null) {
	                List notifyList = (List) rec.getData();
	                // Push is re-enabled only for devices with a non-empty notification list, and
	                // only when the push service could be acquired.
	                if(notifyList.size() > 0) pushService.setEnabled(deviceId, true);   // if any in list then reset push state
	            }
	        }
        }  // done looping through devices/users in storage  
    }
    

    // expires old records and removes device storages left empty
    public static synchronized void expireDeviceStorages() {
        
        // With the cache expiry off, even records with their own expiry dates are left for lookups
        // to expire.
        if(expiryMillis == 0) return;
        
        try {
           SharedLogger.log(4, SharedLogger.getResource("EXPIRE_DEVICE_STORAGE") + "; " + storagesByDevice.size());

           long theTime = Calendar.getInstance().getTimeInMillis();

           for (Enumeration e = storagesByDevice.keys(); e.hasMoreElements(); ) {
              String id = (String) e.nextElement();
              DeviceStorage theDeviceStorage = (DeviceStorage) storagesByDevice.get(id);

              // Storages left without records, or emptied by this pass, are removed from the
              // registry.
              if (theDeviceStorage.getNumberOfRecords() > 0) {
                 int numRemain = theDeviceStorage.expireDeviceRecords(id, theTime);
                 if (numRemain == 0) 
                    storagesByDevice.remove(id);
              } else {
                 storagesByDevice.remove(id);
              }
           }

           SharedLogger.log(4, SharedLogger.getResource("EXPIRE_DEVICE_STORAGE_END") + "; " + storagesByDevice.size());
       
        } catch (Throwable t) {
           SharedLogger.log(4, SharedLogger.getResource("EXPIRE_DEVICE_STORAGE_END") + "; " + ((t.getMessage() != null) ? t.getMessage() : t.getClass()));
        }
    }

    /**
     * Records with an expiry date go once it is passed; others go once creation plus the cache
     * expiry is passed, e.g. created at T with 24 hours gives T+86,400,000. Returns how many
     * remain.
     */
    private int expireDeviceRecords(String userId, long theTime) {

       Enumeration recs = records.elements();

       SharedLogger.log(4, SharedLogger.getResource("USERID") + "= " + userId + "; " + SharedLogger.getResource("DEVICE_STORAGE_SIZE") + records.size());

       while (recs.hasMoreElements()) {
           DeviceStorageRecord rec = (DeviceStorageRecord) recs.nextElement();

           // if expirable then use the timeout info
           if (rec.isExpirable()) {
               if (rec.getExpiryDate().getTime() < theTime) {
                   records.remove(rec.getKey());
                   rec.expire(userId);
               }
           }
           else {  // not expirable, so use the global cache expiry value
              long milliAge = rec.getCreationDate().getTime() + expiryMillis;  // add in cache expiry            
              
              if (expiryMillis > 0 && milliAge < theTime) {
                 records.remove(rec.getKey());
                 rec.expire(userId);
              }
           }

       } 
       SharedLogger.log(4, SharedLogger.getResource("USERID") + " = " + userId + "; " + SharedLogger.getResource("DEVICE_STORAGE_SIZE") + records.size());

       return getNumberOfRecords();
    }

}
