/*
 * Deletes the InstanceTrustStore record from the channel's device storage as a side step in the
 * response chain. The response itself is untouched, and the chain always continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Removes the instance trust store record from the device storage.
 */
public final class TrustStoreCleaner implements ResponseFilter {
    private static TrustStoreCleaner instance = new TrustStoreCleaner();

    private TrustStoreCleaner() {}

    /**
     * Returns the singleton instance of this filter.
     * 
     * @return filter.
     */
    public static TrustStoreCleaner getInstance() {
        return instance;
    }

    @Override
    public final boolean check(HttpResponse response, FilterChain2 chain, HttpNioChannel channel) {
        // The record is looked up first because remove takes the record, not its key.
        DeviceStorageRecord record = channel.getDeviceStorage().get("InstanceTrustStore");
        // When no such record exists, nothing is removed.
        if (record != null) {
            channel.getDeviceStorage().remove(record);
        }
        return true;
    }

}
