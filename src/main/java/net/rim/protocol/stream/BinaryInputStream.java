/*
 * Decodes the layout BinaryOutputStream writes: little-endian ints and longs, and byte fields led
 * by an int length, with -1 meaning null. A single forward-only cursor means fields must be read
 * in the order they were written.
 */
package net.rim.protocol.stream;

public class BinaryInputStream {
	private static final int FIELD_SIZE_LIMIT = 0x20000;
	private int _cursor;
	private byte[] _buffer;

	public BinaryInputStream(byte[] buffer) throws BinaryStreamException {
		// Validate
		if(buffer == null) throw new BinaryStreamException();

		// Initialize
		this._cursor = 0;
		this._buffer = buffer;
	}

	public String readString() throws BinaryStreamException {
		// Read
		byte[] result = this.readBytes();

		// Convert
		return result == null ? null : new String(result);
	}

	/**
	 * The length is checked before any array is allocated; a length of -1 skips the loop and
	 * returns null.
	 */
	public byte[] readBytes() throws BinaryStreamException {
		// Read size
		int size = this.readInt();

		// Check Size
		if(size > FIELD_SIZE_LIMIT) throw new BinaryStreamException();

		// Initialize buffer (a size of -1 stands for null)
		byte[] buffer = size == -1 ? null : new byte[size];

		// Read byte by byte
		for(int a = 0; a < size; a++) buffer[a] = this.readByte();

		// Done
		return buffer;
	}

	/**
	 * Fails at the end of the array, so a truncated field throws rather than reading past it.
	 */
	public byte readByte() throws BinaryStreamException {
		// Validate
		if(_cursor == _buffer.length) throw new BinaryStreamException();

		// Read
		byte result = _buffer[_cursor];

		// Update cursor
		_cursor += 1;

		// Done
		return result;
	}

	// Little-endian
	public long readLong() throws BinaryStreamException {
		long number = 0;
		for(int a = 0; a < 8; a++) {
			long b = 0xFFL & this.readByte();
			number |= b << (a * 8);
		}
		return number;
	}

	// Little-endian
	public int readInt() throws BinaryStreamException {
		int number = 0;
		for(int a = 0; a < 4; a++) {
			// The mask stops the byte from sign-extending; the first byte is the lowest, so bytes
			// 01 02 00 00 give 513.
			int b = 0xFF & this.readByte();
			number |= b << (a * 8);
		}
		return number;
	}
}
