/*
 * Parses a one-byte field: the byte is stored unsigned (0-255, so byte -1 gives 255), and the
 * reader reports complete once one byte has been read.
 */
package net.rim.protocol.im.service.groupwise;

/**
 * a field parser for a single byte
 */
class ByteReader implements FieldParser {
	int value = 0;
	int byteRead = 0;

	@Override
	public boolean isComplete() {
		return byteRead == 1;
	}

	@Override
	public void addByte(byte b) {
		value = b;
		value &= 0x000000FF;
		byteRead++;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
