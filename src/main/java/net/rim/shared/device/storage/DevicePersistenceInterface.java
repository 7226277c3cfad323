package net.rim.shared.device.storage;

/**
 * Per-device load and save of DeviceStorageRecords. DeviceStorage calls only load(deviceId, key),
 * and only for a nonempty id other than NULLDEVICE.
 */
public interface DevicePersistenceInterface
{
    /**
     * loads the DeviceStorageRecord associated to the specified device id, returns null if such 
     * a record can't be found.
     * 
     * @param deviceId
     * @return 
     */
    public DeviceStorageRecord load(String deviceId);
    
    /**
     * loads the DeviceStorageRecord associated to the specified deviceid and key, returns null if such
     * a record can't be found.
     * 
     * @param deviceId
     * @param key
     * @return 
     */
    public DeviceStorageRecord load(String deviceId, String key);
    
    /**
     * saves the DeviceStorage record with the specified device id
     * 
     * @param deviceId
     */
    public void save(String deviceId);
    
    /**
     * saves the DeviceStorageRecord associated to the specified key
     * 
     * @param deviceId
     * @param key
     */
    public void save(String deviceId, String key);
    
}
