package net.rim.shared.device.storage;

import java.io.Serializable;
import java.util.Date;

/**
 * This is record that will be saved for each device, in a map.
 * 
 */
public class DeviceStorageRecord implements DeviceStorageKey, Serializable {

  /**
   * The key of this record.
   */
  private Object key;

  /**
   * The expiry date for this record.
   */
  private Date expiryDate;

  /**
   * The creation date for this record.
   */
  private Date creationDate;

  /**
   * The data that can be any type.
   */
  private Object data;

  /**
   * Constructor
   */
  public DeviceStorageRecord(Object key, Object data) {
    // With no expiry date, isExpirable returns false for this record.
    this(null, key, data);
  }

  /**
   * Constructor
   */
  public DeviceStorageRecord(Date expiryDate, Object key, Object data) {
    this.key = key;
    this.expiryDate = expiryDate;
    this.data = data;
    // The creation time is taken here rather than from the caller.
    this.creationDate = new Date();
  }

  /**
   * Get the creation date.
   * 
   * @return Object
   */
  public Object getCreationDate() {
    return creationDate;
  }

  /**
   * Get the data.
   * 
   * @return Object
   */
  public Object getData() {
    return data;
  }

  /**
   * Get the expiry date.
   * 
   * @return Date
   */
  public Date getExpiryDate() {
    return this.expiryDate;
  }

  /**
   * Get the key.
   * 
   * @return Object
   */
  public Object getKey() {
    return this.key;
  }

  /**
   * If this object is expirable.
   * 
   * @return boolean
   */
  public boolean isExpirable() {
    // A null expiry date means the record is not expirable. The date is not compared with the
    // current time here.
    return expiryDate != null;
  }

  /**
   * Only the data changes; the key and both dates keep their values.
   */
  public void setData(Object data) {
    this.data = data;
  }

}
