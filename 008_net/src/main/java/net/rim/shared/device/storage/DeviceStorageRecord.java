package net.rim.shared.device.storage;

import java.io.Serializable;
import java.util.Date;

public class DeviceStorageRecord implements DeviceStorageKey, Serializable {

    private Object data;
    private Object key;
    private Date creationDate;
    private Date expiryDate;
    private DeviceStorageRecordExpiryTask expiryTask;

    public DeviceStorageRecord(Object key, Object data) {
        this(null, key, data);
    }

    public DeviceStorageRecord(Date theExpiryDate, Object theKey, Object theData) {
        this(theExpiryDate, theKey, theData, null);
    }
    
    public DeviceStorageRecord(Date theExpiryDate, Object theKey, Object theData, DeviceStorageRecordExpiryTask expiryTask) {
        super();
        key = theKey;
        expiryDate = theExpiryDate;
        data = theData;
        // Creation time is fixed here; setData keeps it, so updated data does not extend age-based
        // expiry.
        creationDate = new Date();
        this.expiryTask = expiryTask;
    } // end constructor

    public Date getCreationDate() {
        return creationDate;
    } // end getCreationDate

    public Object getData() {
        return data;
    } // end getData

    /**
     * @param expiryDate
     *            DateTime the record should expire
     */
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    } // end setExpiryDate

    public Date getExpiryDate() {
        return expiryDate;
    } // end getExpiryDate

    public Object getKey() {
        return key;
    } // end getKey
    
    // isExpirable
    // If this returns true, then expire date must be updated when changed, otherwise TTL
    // mechanism will purge the object from DeviceStorage.
    public boolean isExpirable() {
        return expiryDate!=null;
    }
    
    public void setData(Object data) {
        this.data = data;
    }
    
    /**
     * Runs the expiry task only if one was given; otherwise expiring has no effect beyond removal
     * by the caller.
     */
    public void expire(String userid) {
       if (expiryTask != null)
          expiryTask.run(userid, this);
    }
} // end DeviceStorageRecord
