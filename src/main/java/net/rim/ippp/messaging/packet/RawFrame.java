package net.rim.ippp.messaging.packet;

/**
 * DESCRIPTION A frame read from a lower layer
 * 
 */
public class RawFrame
{
	/**
	 * Defaults to 8. LowerLayerSender hands up only frames of type 5 or 8.
	 */
	public int type;
	public byte[] address;
	public byte[] key;
	public byte[] iv;
	public int length;
	public String name;

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * LowerLayerSender passes this array to GmeDatagram.parse as the frame data.
	 */
	public byte[] getIv(){
		return this.iv;
	}
	
	/**
	 * Instantiates a new raw frame.
	 */
	public RawFrame()
	{
		// ... set defaults
		type = 8;
		address = null;
		key = null;
		iv = null;
	}
	
	/**
	 * Instantiates a new raw frame.
	 */
	public RawFrame(byte[] addr, byte[] k, int l)
	{
		// This constructor leaves type at 0, so LowerLayerSender will not hand the frame up unless
		// setType is called.
		key = k;
		address = addr;
		length = l;
	}
	
	/**
	 * Gets the address.
	 * 
	 * @return byte[]
	 */
	public byte[] getAddress() {
		return address;
	}

	/**
	 * Gets the key.
	 * 
	 * @return byte[]
	 */
	public byte[] getKey() {
		return key;
	}

	/**
	 * Gets the length.
	 * 
	 * @return int
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Gets the type.
	 * 
	 * @return int
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Resets the instance for reuse
	 */
	public void reset()
	{
		// Restores the no-argument defaults and zeroes length; iv and name keep their previous
		// values.
		type  = 8;
		address = null;
		key = null;
		length = 0;
	}

	/**
	 * Sets the address.
	 * 
	 * @param address
	 *            The address to set
	 */
	public void setAddress(byte[] address) {
		this.address = address;
	}

	/**
	 * Sets the key.
	 * 
	 * @param key
	 *            The key to set
	 */
	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * Sets the length.
	 * 
	 * @param length
	 *            The length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            The type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public void setIv(byte[] iv){
		this.iv = iv;
	}
}
