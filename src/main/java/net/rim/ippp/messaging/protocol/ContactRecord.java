/*
 * Estimates the encoded byte size of a contact written by ClientProxyProtocol, and leaves an
 * isActive query to subclasses.
 */
package net.rim.ippp.messaging.protocol;

public abstract class ContactRecord implements ClientProxyProtocol.Contact {

	public static int LENGTH_OVERHEAD = 3;
	public static int LENGTH_PREFIX = 2;
	public static int TRAILER_SIZE = 4;

	public int encodedSize() {
		// address, name, two flags, the id and a fixed trailer
		return LENGTH_PREFIX + (getAddress() == null ? 0 : getAddress().length()) + LENGTH_PREFIX + (getName() == null ? 0 : getName().length()) + 2 * LENGTH_OVERHEAD + lengthFieldSize(getId2())
				+ TRAILER_SIZE;
	}

	/**
	 * Matches writeInt for non-negative values: tag, width byte, and 1, 2 or 4 value bytes.
	 */
	private int lengthFieldSize(int value) {
		if (value <= 0xff) {
			return 3;
		}
		if (value <= 0xffff) {
			return 4;
		}
		return 6;
	}

	public abstract boolean isActive();
}
