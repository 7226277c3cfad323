/*
 * Holds a named request's item list together with a status, which stays 0 until setStatus is
 * called, and the time the request was created.
 */
package net.rim.ippp.groupwise.codec;

import java.util.AbstractCollection;

import net.rim.protocol.im.service.groupwise.NMField;

public class PendingRequest
{
    private String name;
    private AbstractCollection items;
    private int status;
    private long timestamp;

    public PendingRequest(String name, AbstractCollection<NMField> items)
    {
        this.name = name;
        this.items = items;
        // Creation time in milliseconds since the epoch, fixed at construction; no method changes
        // it afterwards.
        this.timestamp = System.currentTimeMillis();
    }

    public String getName()
    {
        return name;
    }

    public AbstractCollection<NMField> getItems()
    {
        return items;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

}
