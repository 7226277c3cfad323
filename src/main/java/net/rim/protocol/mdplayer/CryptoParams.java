/*
 * Mutable carrier for data, a key, an iv and a version, all held by reference; clear sets all four
 * back to null.
 */
package net.rim.protocol.mdplayer;

public class CryptoParams
{
	private byte[] data;
	private byte[] key;
	private byte[] iv;
	/**
	 * Boxed, so it can be null when unset or after clear.
	 */
	private Integer version;
  
	public byte[] getData() {
		return data;
	}	

	public byte[] getKey() {
		return key;
	}
	
	public byte[] getIv() {
		return iv;
	}	
	
	public Integer getVersion() {
		return version;
	}
	public void clear()
	{
		key = null;
		iv = null;
		data = null;
		version = null;
	}

	public void setData(byte[] buffer)
	{
		data = buffer;	  
	}

	public void setKey(byte[] buffer)
	{
		key = buffer;
	} 	  

	public void setIv(byte[] keyIv)
	{
		iv = keyIv;
	} 	  	  


	public void setVersion(Integer keyVersion)
	{
	  	version = keyVersion;
	} 	

}
