package net.rim.shared.device.storage;

import java.io.Serializable;
import java.util.Date;

/*
 * A record in a DeviceStorage. An expiry date for this record can be set
 * through the setExpiryDate method. It can be retrieved through its key and
 * contains some data associated with it.
 */
public class DeviceStorageRecord implements DeviceStorageKey,Serializable
{
    private static final long serialVersionUID = 2638643528909039163L;
    
    /**
     * Set once at construction. setData keeps it, so age-based expiry counts from when the record
     * was created.
     */
    private Date creationDate;
    private Date expiryDate;
    private Object data;
    private Object key;
    private DeviceStorageRecordExpiryTask expiryTask;

    public DeviceStorageRecord(Object key, Object data)
    {
        this(null, key, data);
    }

    /**
     * A null expiryDate makes the record non-expirable, so it can only expire by age in
     * DeviceStorage.
     */
    public DeviceStorageRecord(Date expiryDate, Object key, Object data)
    {
        this(expiryDate, key, data, null);
    }

    public DeviceStorageRecord(Date expiryDate, Object key,
            Object data, DeviceStorageRecordExpiryTask expiryTask)
    {
        this.key = key;
        this.expiryDate = expiryDate;
        this.data = data;
        this.creationDate = new Date();
        this.expiryTask = expiryTask;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public Object getData()
    {
        return data;
    }

    /*
     * Sets the expiry date for this record. Use this method to make this record
     * expirable.
     */
    public void setExpiryDate(Date expiryDate)
    {
        // Passing null makes the record non-expirable again.
        this.expiryDate = expiryDate;
    }

    /*
     * Returns the expiry date or null if this record is not expirable.
     */
    public Date getExpiryDate()
    {
        return expiryDate;
    }

    public Object getKey()
    {
        return key;
    }

    public boolean isExpirable()
    {
        return expiryDate != null;
    }

    public void setData(Object o)
    {
        data = o;
    }

    /**
     * Does nothing without a task. DeviceStorage calls this after removing the record from its
     * map.
     */
    public void expire(String deviceIdStr)
    {
        if (expiryTask != null)
            expiryTask.run(deviceIdStr, this);
    }
}
