package net.rim.shared.device.storage;

import java.util.Set;

/**
 * API to the Device Storage that is a repository of device data. Each device has its own device storage that can store
 * records identified by key.
 */
public interface DeviceStorageInterface
{

    /**
     * @return Returns the deviceId.
     */
    public abstract String getDeviceId();

    /**
     * Add the {@link DeviceStorageRecord} to the data storage
     * 
     * @param r
     *            the data storage record
     */
    public abstract void add(DeviceStorageRecord r);

    /**
     * Get the {@link DeviceStorageRecord} from the data storage with the given <code>key</code>, or null if there is none.
     * An implementation may remove an expired record, invoke its expired callback and return null.
     * 
     * @param key
     *            the key indexing the data
     * @return the record, or null
     */
    public abstract DeviceStorageRecord get(String key);

    /**
     * Get the {@link DeviceStorageRecord} from the data storage with the given <code>key</code>, or null if there is none.
     * 
     * @param key
     *            the key indexing the data
     * @param checkExpired
     *            expiry check flag passed to the implementation
     * @return the record, or null
     */
    public abstract DeviceStorageRecord get(String key, boolean checkExpired);

    /**
     * Remove the {@link DeviceStorageRecord} from the data storage. Return the cached object if any, or null.
     * 
     * @param r
     *            the data storage record
     * @return the removed object, or null
     */
    public abstract DeviceStorageRecord remove(DeviceStorageRecord r);

    /**
     * Remove the {@link DeviceStorageRecord} from the data storage with the given <code>key</code>.
     * 
     * @param key
     *            the key indexing the object
     * @return the previous object
     */
    public abstract DeviceStorageRecord remove(String key);

    /**
     * Check if contains the data with the specified <code>key</code> as the {@link DeviceStorageRecord} key
     * 
     * @param key
     *            the key indexing the data
     * @return true if the data is for the specified key, false otherwise.
     */
    public abstract boolean contains(String key);

    /**
     * @return the number of {@link DeviceStorageRecord} in the data storage
     */
    public abstract int size();

    /**
     * Return the {@link Set} of key indices.
     * 
     * @return a {@link Set} of key indices.
     */
    public abstract Set keySet();
}
