package net.rim.ippp.messaging.packet;

/**
 * DESCRIPTION A packet passed between GME and the higher layers
 *
 */
public class GmePacket
{
	public int type;
	public int sequence;
	/**
	 * HigherLayerSender sends this as the datagram content id.
	 */
	public byte[] key;
	/**
	 * HigherLayerSender sends this array as the datagram data and treats null as an
	 * acknowledgement.
	 */
	public byte[] iv;
	/**
	 * HigherLayerSender copies this into the datagram's flagged setting.
	 */
	public boolean encrypted;
	public byte[] address;
	public byte[] payload;
	public byte[] signature;
	/**
	 * Copied to the datagram's ack-requested setting, which makes GmeMessageHandler queue the
	 * datagram until it is acknowledged.
	 */
	public boolean compressed;
	/**
	 * Copied to the datagram's urgent setting.
	 */
	public boolean flagged = false;
	public String name;
	public boolean delivered;
	/**
	 * For data packets, this is copied to the datagram's ack-required setting.
	 */
	public boolean handled;
	//  Time To Live (TTL)
	public int ttl;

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
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Instantiates a new gme packet.
	 */
	public GmePacket()
	{
		// ... set defaults
		type = 0;
		// flagged, delivered and handled keep false, and name keeps null; none is set here.
		payload = null;
		address = null;
		signature = null;
		encrypted = false;
		sequence = 0;
		key = null;
		iv = null;
		compressed = false;
		//  init the  TTL
		ttl = 8;
	}

	/**
	 * Instantiates a new gme packet.
	 *
	 * @param type passed in packet type
	 * @param data passed in data buffer
	 * @param destination passed in address
	 * @param reqAck flag to indicate if encrypted
	 * @param reqEncrypt flag to indicate if handled
	 * @param sequence passed in sequence number
	 * @param key passed in key
	 * @param iv passed in initialization vector
	 */
	public GmePacket(int type, byte[] data, byte[] destination, boolean reqAck, boolean reqEncrypt, int sequence, byte[] key, byte[] iv) {
	    // reqAck is stored in encrypted and reqEncrypt in handled; delivered and compressed stay
	    // false and signature is null.
	    this(type, data, destination, null, reqAck, sequence, key, iv, false, false);
		this.handled   = reqEncrypt;
	}

	/**
	 * Instantiates a new gme packet.
	 *
	 * @param type passed in packet type
	 * @param data passed in data buffer
	 * @param destination passed in address
	 * @param reqEncrypt flag to indicate if encrypted
	 * @param sequence passed in sequence number
	 * @param key passed in key
	 * @param iv passed in initialization vector
	 */
	public GmePacket(int type, byte[] data, byte[] destination, boolean reqEncrypt, int sequence, byte[] key, byte[] iv) {
	    // reqEncrypt is stored in encrypted. Signature is null, and delivered, compressed and
	    // handled are false.
	    this(type, data, destination, null, reqEncrypt, sequence, key, iv, false, false);
	}

	public GmePacket(int type, byte[] data, byte[] destination, byte[] signature, boolean reqAck, int sequence, byte[] key, byte[] iv, boolean reqEncrypt) {
	    // The ninth argument sets delivered; compressed stays false.
	    this(type, data, destination, signature, reqAck, sequence, key, iv, reqEncrypt, false);
	}

	/**
	 * reqAck is stored in encrypted and reqEncrypt in delivered, and handled always starts false.
	 * ttl starts at 8, as in the no-argument constructor, and HigherLayerSender passes it on as
	 * the retry count.
	 */
	public GmePacket(int type, byte[] data, byte[] destination, byte[] signature, boolean reqAck, int sequence, byte[] key, byte[] iv, boolean reqEncrypt, boolean compressed) {
		this.type = type;
		payload = data;
		address = destination;
		this.signature = signature;
		encrypted = reqAck;
		this.sequence = sequence;
		this.key = key;
		this.iv = iv;
		this.compressed = compressed;
		this.delivered = reqEncrypt;
		this.handled = false;
		//  init the  TTL
		ttl = 8;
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
	 * Gets the iv.
	 *
	 * @return byte[]
	 */
	public byte[] getIv() {
		return iv;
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
	 * Gets the data.
	 *
	 * @return byte[]
	 */
	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Gets the sequence.
	 *
	 * @return int
	 */
	public int getSequence() {
		return sequence;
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
	 * Checks if is encrypted.
	 *
	 * @return boolean
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	public boolean isDelivered()
	{
		return this.delivered;
	}

	public boolean isHandled()
	{
		return this.handled;
	}

	public boolean hasAllParts()
	{
		// True only when iv, address, payload and key are all set; signature is not required.
		return (this.getIv() != null && this.getAddress() != null && this.getPayload() != null && this.getKey() != null);
	}

	/**
	 * Resets the instance for reuse
	 */
	public void reset()
	{
		// Restores the no-argument constructor's values; flagged, delivered, handled and name are
		// not cleared.
		type  = 0;
		payload = null;
		address = null;
		signature = null;
		encrypted = false;
		sequence = 0;
		key = null;
		iv = null;
		compressed = false;
		//  init the  TTL
		ttl = 8;
	}

	/**
	 * Sets the encrypted.
	 *
	 * @param b
	 *            The encrypted to set
	 */
	public void setEncrypted(boolean b) {
		encrypted = b;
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
	 * Sets the iv.
	 *
	 * @param iv
	 *            The iv to set
	 */
	public void setIv(byte[] iv) {
		this.iv = iv;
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
	 * Sets the data.
	 *
	 * @param payload
	 *            The data to set
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Sets the sequence.
	 *
	 * @param sequence
	 *            The sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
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

	public void setSignature(byte[] signature)
	{
		this.signature = signature;
	}

	public byte[] getSignature()
	{
		return this.signature;
	}

	/**
	 * If true, the data is compressed.
	 *
	 * @param compressed true or false
	 */
	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}

	/**
	 * Gets the compressed flag.
	 *
	 * @return true to indicate data is compressed
	 */
	public boolean isCompressed()
	{
		return this.compressed;
	}

	/**
	 * If true, the packet has been flagged.
	 *
	 * @param flagged true or false
	 */
	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	/**
	 * Gets the flagged flag.
	 *
	 * @return true to indicate packet is flagged
	 */
	public boolean isFlagged()
	{
		return this.flagged;
	}

	/**
	 * Gets the time to live.
	 */
	public int getTtl()
	{
		return this.ttl;
	}


	/**
	 * Sets the time to live.
	 */
	public void setTtl(int ttl)
	{
		this.ttl = ttl;
	}


}
