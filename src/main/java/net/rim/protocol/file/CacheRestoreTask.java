/*
 * Drains the cached connection list out of device storage as a storage task: performTask takes the
 * record stored under the connection-list key and appends its data to the caller's collection, so
 * the caller reads records after the task has run.
 */
package net.rim.protocol.file;

import java.util.Collection;
import java.util.LinkedList;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageTask;

class CacheRestoreTask implements DeviceStorageTask {

        final Collection records;

        final DSConnectionCache cache;

        CacheRestoreTask( DSConnectionCache cache, Collection records ) {
            this.cache = cache;
            this.records = records;
        }

        /**
         * Removes the cached network connection list from the device storage and collects it.
         */
        @Override
        public void performTask( DeviceStorage storage ) {
            // Remove rather than read, so a restored list is consumed once and is not restored
            // again later.
            DeviceStorageRecord rec = storage.remove( DSConnectionCache.CONNECTION_LIST_KEY );
            if( rec != null ) {
                // The record data must be a LinkedList, or the cast throws ClassCastException; an
                // absent key adds nothing.
                records.add( ( LinkedList ) rec.getData() );
            }
        }
    }
