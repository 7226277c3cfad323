/*
 * Holds three byte buffers and a sequence number as plain mutable fields, set and read one by one,
 * with reset() returning everything to the unset state.
 */
package net.rim.protocol.mdplayer;

/**
 * Container for the header, trailer and payload buffers and a sequence number.
 * 
 */
public class CipherState {

	/**
	 * The header Buffer.
	 */
	private byte[] header;

	/**
	 * The trailer buffer.
	 */
	private byte[] trailer;

	/**
	 * The payload buffer.
	 */
	private byte[] payload;

	/**
	 * The sequence number.
	 */
	private Integer sequence;

	/**
	 * Returns the associated payload byte array.
	 * 
	 * @return The payload byte array (NULL if the buffer is not allocated).
	 */
	public byte[] getPayload() {
		// Returns the stored array itself, so changes made through it are seen by every holder of
		// this object.
		return payload;
	}

	/**
	 * Returns the associated header byte array.
	 * 
	 * @return The header byte array (NULL if the buffer is not allocated).
	 */
	public byte[] getHeader() {
		return header;
	}

	/**
	 * Returns the associated trailer byte array.
	 * 
	 * @return The trailer byte array (NULL if the buffer is not allocated).
	 */
	public byte[] getTrailer() {
		return trailer;
	}

	/**
	 * Returns the sequence number.
	 * 
	 * @return The sequence number.
	 */
	public Integer getSequence() {
		// A null Integer marks the sequence as unset, the state after construction or reset().
		return sequence;
	}

	/**
	 * Clears all buffers and the sequence number.
	 * 
	 */
	public void reset() {
		// After this every getter returns null until its setter is called again.
		payload = header = trailer = null;
		sequence = null;
	}

	/**
	 * Sets the payload buffer.
	 * 
	 * @param payload the payload buffer
	 */
	public void setPayload(byte[] payload) {
		// Stores the reference as given; null is accepted and reads back as unset.
		this.payload = payload;
	}

	/**
	 * Sets the header byte array.
	 * 
	 * @param header the header buffer
	 */
	public void setHeader(byte[] header) {
		this.header = header;
	}

	/**
	 * Sets the trailer buffer.
	 * 
	 * @param trailer the trailer buffer
	 */
	public void setTrailer(byte[] trailer) {
		this.trailer = trailer;
	}

	/**
	 * Sets the sequence number.
	 * 
	 * @param sequence the sequence number
	 */
	public void setSequence(Integer sequence) {
		// Accepts null, which reads back the same as after reset().
		this.sequence = sequence;
	}
}
