/*
 * Tracks one outstanding request. Its name and item collection are fixed at construction, and its
 * creation time is taken from System.currentTimeMillis at that moment. The count, result and
 * entries are filled in later through setters and start as 0 or null until then.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;

import net.rim.device.im.packet.ItemDetailsInfo;
import net.rim.device.im.packet.MetadataInfo;

/**
 * holds a request's name, items, count, creation time, result and entries
 */
public class PendingRequest {
    private String name;
    private AbstractCollection items;
    private int count;
    private long timestamp = 0;
    private ItemDetailsInfo result;
    private MetadataInfo[] entries;
    public PendingRequest(String name, AbstractCollection items) {
        this.name = name;
        this.items = items;
        this.timestamp = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public AbstractCollection getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
    /**
     * Returns milliseconds since the epoch at construction, so comparing it with the current time
     * gives the request's age.
     */
    public long getTime(){
    	return this.timestamp;
    }

	public void setResult(ItemDetailsInfo info) {
		this.result = info;
	}

	public ItemDetailsInfo getResult() {
		return this.result;
	}

	public void setEntries( MetadataInfo[] entries ) {
		this.entries = entries;
	}

	public MetadataInfo[] getEntries() {
		return this.entries;
	}
}
