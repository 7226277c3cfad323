/*
 * Runs when a device storage record expires. The record's data is taken as a LinkedList of
 * NetworkConnection objects, and each one is destroyed in list order. Null data does nothing,
 * while data of any other type fails the cast.
 */
package net.rim.protocol.file;

import java.util.Iterator;
import java.util.LinkedList;

import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageRecordExpiryTask;

/**
 * Destroys the connections of a cached connection list when its storage record expires.
 */
class ConnectionExpiryTask implements DeviceStorageRecordExpiryTask {
    @Override
    public void run(String recordKey, DeviceStorageRecord recordToExpire) {
        LinkedList connections = (LinkedList) recordToExpire.getData();
        if (connections != null) {
            for (Iterator i = connections.iterator(); i.hasNext();) {
                ((NetworkConnection) i.next()).destroy();
            }
        }
    }
}
