package net.rim.shared.device.storage;

/*
 * A task run by a storage record when it expires.
 * 
 * @see DeviceStorageRecord
 */
public interface DeviceStorageRecordExpiryTask
{
    /**
     * Receives the id of the storage the record was removed from.
     */
    public void run(String deviceIdStr, DeviceStorageRecord record);
}
