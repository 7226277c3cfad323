/*
 * Stores each principal's connection list as one record in that principal's device storage,
 * selected by the principal's name and keyed by a fixed string. New records get an expiry of the
 * current time plus the time-to-live, together with a shared expiry task. Removing all lists walks
 * every device storage with a restore task that fills a set with the lists it finds.
 */
package net.rim.protocol.file;

import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageRecordExpiryTask;

/**
 * Device storage based connection cache that keeps each principal's connection list in the most-recently-used order
 * in a storage record with a time-to-live.
 */
public class DSConnectionCache extends AbstractConnectionCache {
    /**
     * The same key is used in every device storage, so each principal has at most one
     * connection-list record.
     */
    final static String CONNECTION_LIST_KEY = new String("conn list");

    private static final DeviceStorageRecordExpiryTask EXPIRY_TASK = new ConnectionExpiryTask();

    private final long ttlMillis;

    /**
     * C'tor.
     *
     * @param maxSize Max size of LinkedList. 0 means no caching.
     * @param ttlMillis Time-to-live for connection lists in msec.
     */
    public DSConnectionCache(int maxSize, long ttlMillis) {
        super(maxSize);
        this.ttlMillis = ttlMillis;
    }

    /**
     * @see net.rim.protocol.file.AbstractConnectionCache#removeAllConnectionsLists()
     */
    @Override
    protected Collection removeAllConnectionsLists() {
        Set<LinkedList> allConnections = new HashSet<LinkedList>();
        // The task receives this cache and the set to fill; lists reach the returned set only
        // through that task.
        DeviceStorage.performTaskOnDeviceStorages(new CacheRestoreTask(this, allConnections));
        return allConnections;
    }

    /**
     * @see net.rim.protocol.file.AbstractConnectionCache#removeConnectionList(Principal)
     */
    @Override
    protected LinkedList removeConnectionList(Principal principalIdentifier) {
        LinkedList connectionList = null;
        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(extractDevicePin(principalIdentifier));
        // Removing the record also removes its expiry, so a list that is later stored again
        // without an existing record starts with a fresh time-to-live.
        DeviceStorageRecord record = deviceStorage.remove(CONNECTION_LIST_KEY);
        if (record != null) {
            connectionList = (LinkedList) record.getData();
        }
        return connectionList;
    }

    /**
     * @see net.rim.protocol.file.AbstractConnectionCache#putConnectionList(Principal,LinkedList)
     */
    @Override
    protected void putConnectionList(Principal principalIdentifier, LinkedList connectionList) {
        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(extractDevicePin(principalIdentifier));
        // When a record is already stored, the given list is merged into it and the record keeps
        // its original expiry; otherwise a new record is made. Example: ttlMillis 60000 at current
        // time T gives a new record an expiry of T + 60000.
        DeviceStorageRecord record = deviceStorage.remove(CONNECTION_LIST_KEY);
        if (record == null) {
            record = new DeviceStorageRecord(createConnectionExpiry(), CONNECTION_LIST_KEY, connectionList, EXPIRY_TASK);
        } else {
            LinkedList currentList = (LinkedList) record.getData();
            // Inserting at index 0 puts the given list ahead of the older entries, keeping the
            // newest-first order the base class relies on.
            currentList.addAll(0, connectionList);
        }
        // The record was removed above, so it is always added back here, whether new or merged.
        deviceStorage.add(record);
    }

    private long createConnectionExpiry() {
        return System.currentTimeMillis() + ttlMillis;
    }

    private String extractDevicePin(Principal principalIdentifier) {
        String devicePin = principalIdentifier.getName();
        return devicePin;
    }

}
