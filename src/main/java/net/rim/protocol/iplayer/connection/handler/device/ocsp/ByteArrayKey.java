/*
 * Wraps a byte array so that collections such as Vector compare it by content. equals matches
 * another key or a raw byte[] with the same bytes, and hashCode agrees with it through
 * Arrays.hashCode.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Arrays;

class ByteArrayKey {
	private byte[] bytes;

	final OcspQueryEngine owner;

	/**
	 * Create a ByteArrayKey with the given byte[]
	 * 
	 * @param bytes
	 *        byte[] hash key
	 */
	public ByteArrayKey(OcspQueryEngine owner, byte[] bytes) {
		this.owner = owner;
		// The array is stored as given, not copied, so changing it later changes equality and the
		// hash.
		this.bytes = bytes;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getByteArray() {
		return bytes;
	}

	/**
	 * Identifies whether this byte[] is equal to the given ref hash
	 * 
	 * @param obj
	 *        the ref hash against which to check ourselves
	 * 
	 * @return boolean <tt>true</tt> if this Object is the same as the obj
	 */
	@Override
	public boolean equals(Object obj) {
		return ((obj instanceof ByteArrayKey && Arrays.equals(
				((ByteArrayKey) obj).bytes, bytes)) || (obj instanceof byte[] && Arrays
				.equals((byte[]) obj, bytes)));
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

}
