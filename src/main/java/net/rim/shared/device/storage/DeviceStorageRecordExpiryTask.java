/*
 * Declares one callback that receives a record's key and that record.
 */
package net.rim.shared.device.storage;

public interface DeviceStorageRecordExpiryTask {
  void run(String recordKey, DeviceStorageRecord recordToExpire);
}
