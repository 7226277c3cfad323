package net.rim.shared.device.storage;

/*
 * Defines the methods of a storage of records linked to a particular device.
 */
public interface DeviceStorageInterface
{
    /*
     * Adds this record to the device storage.
     * 
     * @param record The DeviceStorageRecord to add.
     */
    public void add(DeviceStorageRecord record);

    /*
     * Returns the DeviceStorageRecord for the specified key and loads the record from DB if 
     * no record is found in  RAM.
     * 
     * @param key The key whose value is to be retrieved.
     */
    public DeviceStorageRecord get(Object key);
    
    /*
     * Returns the DeviceStorageRecord for the specified key and optionally loads the record
     * from DB if no record is found in RAM.
     * 
     * @param key The key whose value is to be retrieved.
     * @param loadFromStore Load the record from the persistence store if the record can't be 
     * found in RAM
     */
    public DeviceStorageRecord get(Object key, boolean loadFromStore);
    
    /*
     * Removes the specified DeviceStorageRecord if it is present in the
     * storage.
     */
    public void remove(DeviceStorageRecord record);

    /*
     * Removes the value associated to the specified key, iff this storage
     * contains a value associated with such a key.
     * 
     * @param key The key whose value is to be removed.
     */
    public void remove(Object key);

    /*
     * Returns true iff this storage has a record for the specified key.
     * 
     * @param key The key for which to test the presence of a value. @return true
     * iff this storage has a record for the specified key.
     */
    public boolean contains(Object key);
}
