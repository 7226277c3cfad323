/*
 * Keeps a process-wide map from a lowercased device id (or, with SRP on, the mapped subscriber id)
 * to a DeviceStorage, and each storage holds keyed DeviceStorageRecords in memory. Reads drop
 * records past their expiry date and, for a named device, fall back to the persistence store.
 * refreshDeviceStorages bulk-writes DeviceRecords under one key, optionally pruning devices.
 * expireDeviceStorages sweeps every storage and drops empty ones. resetDeviceCoverages marks
 * devices as in coverage and sends push notifications. Both maps are synchronized maps, and every
 * iteration over them holds the map's own lock.
 */
package net.rim.shared.device.storage;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushService;
import net.rim.ippp.admin.DeviceRecord;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.platform.core.services.state.request.StateRequestService;
import net.rim.shared.SharedLogger;

/*
 * A storage object associated to a specific device.
 */
public class DeviceStorage
        implements DeviceStorageInterface, DeviceStorageKey
{
    /*
     * Time in milliseconds after which a record without expiry date is
     * dropped. Such records are not dropped if this value is not strictly
     * greater than zero. Set from application.cache.expiry.after.hours.
     */
    private static int expiryMillis = (1000 * 60 * 60 * 24);

    /**
     * Records are keyed by record.getKey(), so adding a record whose key is already present
     * replaces the old one.
     */
    private Map<Object, DeviceStorageRecord> records = Collections.synchronizedMap(new HashMap<Object, DeviceStorageRecord>());

    /*
     * A device identification string in lower case, NULLDEVICE when none is
     * given.
     */
    private String deviceId;

    /**
     * Entries are created only through getDeviceStorageFor with create set, under lowercased or
     * subscriber ids. Storages made for a null or empty id never enter this map.
     */
    private static Map<String, DeviceStorage> storages = Collections.synchronizedMap(new HashMap<String, DeviceStorage>());

    /**
     * This is null unless the "db" feature is on when the factory is first used, and it is read
     * once at class load.
     */
    private static DevicePersistenceInterface persistenceStore = DevicePersistenceFactory.getInstance().getPersistanceStore();

    /**
     * Only the lowest bit of SRP.capability counts: 3 & 1 = 1 enables it, while 2 & 1 = 0 leaves
     * it off.
     */
    private static boolean srpEnabled = (((RimPublicProperties.getInstance().getIntProperty("SRP.capability", 0) & 1) == 1));

    static
    {
        // The static block runs after the field initializer and overwrites its one-day default.
        // The property's default of 0 makes expiryMillis 0, which turns off creation-based expiry.
        // For example, 12 hours gives 43,200,000 ms. In int arithmetic, values above 596 hours
        // wrap to a negative number, which also turns it off.
        expiryMillis = RimPublicProperties.getInstance().getIntProperty("application.cache.expiry.after.hours", 0) * 60 * 60 * 1000;
    }

    public static Map<String, DeviceStorage> getStorages()
    {
        return storages;
    }

    /**
     * A storage built this way gets the id "NULLDEVICE", so getImpl never consults the persistence
     * store for it.
     */
    private DeviceStorage()
    {
        this(null);
    }

    private DeviceStorage(String deviceId)
    {
        setDeviceIdentificationString(deviceId);
    }

    public void add(DeviceStorageRecord record)
    {
        if (record != null)
            records.put(record.getKey(), record);
    }

    public DeviceStorageRecord get(Object key)
    {
        return getImpl(key, true); 
    }

    public DeviceStorageRecord get(Object key, boolean loadFromStore)
    {
        return getImpl(key, loadFromStore); 
    }
    
    /**
     * An expired record is removed and its expiry task is run before any store lookup. The store
     * is consulted only when no live record is in memory and the id is a real device id. A key
     * reaching the store is cast to String.
     */
    private DeviceStorageRecord getImpl(Object key, boolean loadFromStore)
    {
        DeviceStorageRecord result = null;
        
        if (key != null)
        {
            Date now = new Date();
            
            result = (DeviceStorageRecord) records.get(key);
            if (result != null && result.isExpirable())
            {
                // Date.after is strict, so a record is still returned at the exact millisecond of
                // its expiry date.
                if (now.after(result.getExpiryDate()))
                {
                    records.remove(key);
                    result.expire(this.deviceId);
                    result = null;
                }
            }
        }
        
        //if we have no record in RAM and we have a persistence store, load the data from the store
        if (loadFromStore && result == null && persistenceStore != null && deviceId != null && 
            deviceId.length() > 0 && !"NULLDEVICE".equals(deviceId))
        {
            // With DevicePersistenceDB, only the device properties key can return a record here.
            // Caching it through add means later reads are served from memory until its one-day
            // expiry.
            result = persistenceStore.load(deviceId, (String)key);
            
            //if the result was found on the persistence store, add the record to memory
            if (result != null)
            {
                add(result);
            }
        }
        
        return result;
    }
    
    public String getDeviceIdentificationString()
    {
        return deviceId;
    }

    /**
     * A null or empty id returns a fresh storage that is not registered, even when create is
     * false. For an unknown non-empty id with create false, the result is null.
     */
    private static DeviceStorage getDeviceStorageFor(String deviceId,
            boolean useSubscriberId, boolean create)
    {
        if (deviceId == null || deviceId.length() == 0)
            return new DeviceStorage();

        DeviceStorage result = null;

        if (deviceId != null)
        {
            String id = deviceId.toLowerCase();
            // With SRP on, "ABC" is lowercased to "abc" and replaced by the user id MappingCache
            // maps it to. If there is no mapping, "abc" is kept.
            if (srpEnabled && useSubscriberId)
            {
                String subscriberId = null;
                subscriberId = MappingCache.getInstance().getUserIdForKey(id);

                if (subscriberId == null)
                    subscriberId = id;
                id = subscriberId;
            }

            // Holding the map lock makes the check and the put one step, so two threads asking for
            // the same new id share one storage.
            synchronized (storages)
            {
                result = (DeviceStorage) storages.get(id);
                if (result == null && create)
                {
                    result = new DeviceStorage(id);
                    storages.put(id, result);
                    SharedLogger.log(100, SharedLogger
                            .getResource("DEVICE_STORAGE_SIZE") + storages.size());
                }
            }
        }
        return result;
    }

    public static DeviceStorage getDeviceStorageFor(String deviceId)
    {
        return getDeviceStorageFor(deviceId, true, true);
    }

    public static DeviceStorage getDeviceStorageForWithoutLookup(String deviceId)
    {
        return getDeviceStorageFor(deviceId, false, true);
    }
    
    public static DeviceStorage getDeviceStorageForWithoutLookup(String deviceId, boolean create)
    {
        return getDeviceStorageFor(deviceId, false, create);
    }

    /** 
     * Returns a map keyed by device id and value of the specified DeviceStorageRecord requested
     *  
     * @param key
     * @return 
     */
    public static <T> Map<String,DeviceStorageRecord> getDeviceStorageRecordsWithKey(T key)
    {
    	Map<String, DeviceStorageRecord> result = new HashMap<String, DeviceStorageRecord>();
    	DeviceStorageRecord storageRecord = null;
    	synchronized (storages)
	    {
	    	// Loop over all device storages for the associated key
	        for(String deviceId : storages.keySet())
	        {
	        	// Because this uses get(key), it can remove expired records, run their expiry
	        	// tasks and load from the persistence store, all while holding the storages lock.
	        	storageRecord = storages.get(deviceId).get(key);
	        	if (storageRecord != null)
	        	{
	        		result.put(deviceId, storageRecord);
	        	}
	        }
	    }
    	
    	return result;    	
    }
    
    public int getNumberOfRecords()
    {
        return records.size();
    }

    public void remove(DeviceStorageRecord record)
    {
        if (record != null)
            records.remove(record.getKey());
    }

    public void remove(Object key)
    {
        if (key != null)
            records.remove(key);
    }

    public void setDeviceIdentificationString(String deviceId)
    {
        // Lowercasing here keeps ids consistent with the lowercased keys of the storages map.
        this.deviceId = deviceId != null ? deviceId.toLowerCase() : "NULLDEVICE";

    }

    public boolean contains(Object key)
    {
        return records.containsKey(key);
    }

    /**
     * The method is static synchronized, so refreshes run one at a time; per-storage creation
     * still locks on storages through getDeviceStorageFor.
     */
    public synchronized static void refreshDeviceStorages(Hashtable deviceRecords,
            String key, boolean add)
    {
        if(deviceRecords == null)
            return;
        
        long start = Calendar.getInstance().getTimeInMillis();

        //if we are syncing all data
        if (!add)
        {
            // remove all records in memory that are not in the latest data table
            synchronized (storages)
            {
                Set<String> deviceRecordKeys = deviceRecords.keySet();
                // This is a full sync: storages whose id is not a key of deviceRecords are
                // dropped. Matching is exact against the lowercased ids held in the map.
                storages.keySet().retainAll(deviceRecordKeys);
            }
        }
        
        Enumeration deviceIds = deviceRecords.keys();
        String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
        boolean isWebServerPushEnabled = 
                    RimPublicProperties.getInstance().getBooleanProperty("WebServer.PushServerEnabled", false);
        while (deviceIds.hasMoreElements())
        {
            String id = (String) deviceIds.nextElement();
            DeviceRecord record = (DeviceRecord) deviceRecords.get(id);

            // Passing false for useSubscriberId keys storages by the raw device id even when SRP
            // is on. Passing create=true means a storage is always returned for a non-empty id.
            DeviceStorage storage = DeviceStorage.getDeviceStorageFor(id, false, true);
            DeviceStorageRecord storageRecord = null;
           
            if (storage == null)
                continue;
            // Passing false keeps the refresh from reading the persistence store, though expired
            // in-memory records are still dropped here.
            storageRecord = storage.get(key, false);
            
            if (storageRecord == null)
            {
                storageRecord = new DeviceStorageRecord(key, record);
                storage.add(storageRecord);
            }
            else
            {                
                // Updating in place keeps the existing record's creation date, expiry date and
                // expiry task.
                storageRecord.setData(record);
            }
        }

        long end = Calendar.getInstance().getTimeInMillis();
        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_STORAGE") + storages.size());
        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_STORAGE_END") + (end - start));       
    }
    
    /**
     * The method runs in three steps: first it acquires the push service if it can, then it walks
     * every storage under the map lock, and finally it asks the StateRequest service to reset
     * coverage for the provider.
     */
    public static void resetDeviceCoverages(String destinationProviderName)
    {
    	// Reset the push notification
    	PushService pushService = null;
    	try
    	{
            pushService = (PushService)IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
    	}
        catch(ServiceException e)
        {
        	// A missing push service is logged only when the push or pap feature is on; the
        	// coverage reset below still runs.
        	if (Features.hasFeature("push") || Features.hasFeature("pap"))
            SharedLogger.log(4, "Push Service not enabled for notifications: " + e.getMessage());
        }
            
    	synchronized(storages)
    	{
            for(String thisDeviceId : storages.keySet())
            {

                DeviceStorage storage = storages.get(thisDeviceId);
                DeviceStorageRecord deviceCoverageRecord = storage.get(deviceCoverageKey);
                if (deviceCoverageRecord != null)
                {
                    // Coverage record data is expected to be a Boolean.
                    boolean coveredFlag = ((Boolean) deviceCoverageRecord.getData()).booleanValue();
                    if (coveredFlag == false)
                    {
                        // Replace the record with one marking the device as in coverage
                        storage.add(new DeviceStorageRecord(deviceCoverageKey, new Boolean(true)));
                    }
                }
                
                if (pushService != null)
                {
                    deviceCoverageRecord = storage.get(coverageNotificationListKey);
                    if (deviceCoverageRecord != null)
                    {
                        List coloList = (List)deviceCoverageRecord.getData();
                        // A device is notified only if its coverage notification list has at least
                        // one entry.
                        if (coloList.size() > 0)
                        {                            
                            pushService.notifyDeviceCoverage(thisDeviceId, true);
                        }
                    }
                }
            }
    	}
    	
        // Reset the coverage in the StateRequest
	    try
	    {
			StateRequestService stateRequestService = 
                (StateRequestService)IPProxyServiceApplication.getServiceBroker().acquireService("StateRequest");
			if (stateRequestService != null)
				stateRequestService.resetCoverage(destinationProviderName);
	    }
	    catch(ServiceException e)
	    {
	    	// A missing StateRequest service is logged only when the MDSMode system property is
	    	// RELAY.
	    	if ("RELAY".equals(System.getProperty("MDSMode")))
	    	{
	    		SharedLogger.log(4, "StateRequest Service not enabled for notifications: " + e.getMessage());
	    	}
	    }
    }

    /**
     * Catching Throwable means a failure during the sweep is logged and the method returns
     * normally; storages already processed stay pruned.
     */
    public static void expireDeviceStorages()
    {
        try
        {
            SharedLogger.log(4, SharedLogger
                    .getResource("EXPIRE_DEVICE_STORAGE")
                    + (expiryMillis / (1000 * 60 * 60))
                    + " hours; " + storages.size());

            long now = Calendar.getInstance().getTimeInMillis();
            synchronized (storages)
            {
                Iterator iter = storages.keySet().iterator();
                while (iter.hasNext())
                {
                    String key = (String) iter.next();
                    DeviceStorage storage = (DeviceStorage) storages.get(key);
                    // Short-circuit evaluation skips the sweep for storages that are already
                    // empty. Both empty storages and those left empty after expiry are removed
                    // through the iterator.
                    if (storage.getNumberOfRecords() <= 0
                            || storage.expireDeviceRecords(key, now) == 0)
                        iter.remove();
                }
            }

            SharedLogger.log(4, SharedLogger
                    .getResource("EXPIRE_DEVICE_STORAGE_END") + "; "
                    + storages.size());
        }
        catch (Throwable e)
        {
            SharedLogger.log(4, SharedLogger
                    .getResource("EXPIRE_DEVICE_STORAGE_END")
                    + "; "
                    + (e.getMessage() != null ? e.getMessage() : e.getClass())); 
        }
    }

    /**
     * With expiryMillis = 3,600,000 (one hour), a record created at time t is removed once now is
     * greater than t + 3,600,000. A record with an expiry date instead uses that date. Both
     * comparisons are strict. Expiry tasks run while the records lock is held. The return value is
     * the number of records left.
     */
    private int expireDeviceRecords(String deviceId, long now)
    {
        //records with an expiry date expire at that date, all others
        //expire expiryMillis after their creation
        synchronized (records)
        {
            Iterator iter = records.keySet().iterator();
            while (iter.hasNext())
            {
                Object obj = iter.next();
                DeviceStorageRecord record = (DeviceStorageRecord) records
                        .get(obj);

                if (record.isExpirable())
                {
                    if (record.getExpiryDate().getTime() < now)
                    {
                        iter.remove();
                        record.expire(deviceId);
                    }
                }
                else if (expiryMillis > 0
                        && record.getCreationDate().getTime() + expiryMillis < now)
                {
                    iter.remove();
                    record.expire(deviceId);
                }
            }
        }

        return getNumberOfRecords();
    }
}
