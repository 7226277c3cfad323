package net.rim.shared.device.storage;

import java.io.Serializable;
import java.util.Date;

/**
 * DeviceStorageRecord defines the abstract structure of a device storage component.
 */
public class DeviceStorageRecord implements DeviceStorageKey, Serializable 
{
  private Date	creationDate;
	private Object key;
	private Date	expiryDate;
	private Object	data;

	/**
	 * No expiry date, so isExpirable returns false for such records.
	 */
	public DeviceStorageRecord(Object key, Object data)
	{
		this (null, key, data);
	}

	public DeviceStorageRecord( Date expiryDate, Object key, Object data )
	{
		this.key = key;
		this.expiryDate = expiryDate;		
		this.data = data;
		// Creation time is always the moment of construction. No constructor accepts it.
		this.creationDate = new Date();
	}

	/*
	 * Returns the creationDate.
	 * @return Object
	 */
	public Object getCreationDate() 
	{
		// Returns the stored Date itself, so a caller that changes it changes this record.
		return creationDate;
	}

	/**
	 * Returns the data.
	 * @return Object
	 */
	public Object getData() 
	{
		return data;
	}

	/**
	 * Returns the expiryDate.
	 * @return Date
	 */
	public Date getExpiryDate() 
	{
		return expiryDate;
	}

	/**
	 * Returns false if the record doesn't expire
	 * @return boolean
	 */
	public boolean isExpirable() 
	{
		// A null expiry date means the record never expires.
		return (expiryDate != null);
	}


  	/**
  	 * Returns the key.
   	 * @return Object
  	 */
	public Object getKey() 
	{
		return this.key;
	}

  	/**
     * Sets the data.
     * @param data The data to set
     */
	public void setData(Object data) 
	{
		// Only the data can change after construction. The key and both dates stay fixed.
		this.data = data;
	}
}
