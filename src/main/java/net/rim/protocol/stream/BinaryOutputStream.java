/*
 * Encodes fields into an in-memory buffer in the layout BinaryInputStream reads: little-endian
 * ints and longs, and byte fields led by an int length, with -1 meaning null. toByteArray returns
 * everything written so far.
 */
package net.rim.protocol.stream;

import java.io.ByteArrayOutputStream;

public class BinaryOutputStream {
	private static final int FIELD_SIZE_LIMIT = 0x20000;
	private ByteArrayOutputStream _buffer;

	public BinaryOutputStream() {
		// Initialize
		_buffer = new ByteArrayOutputStream(256);
	}

	public void writeString(String string) throws BinaryStreamException {
		// Convert to bytes
		byte[] bytes = string == null ? null : string.getBytes();

		// Write
		this.writeBytes(bytes);
	}

	/**
	 * The limit is checked before the length is written, so a rejected field leaves the buffer
	 * unchanged.
	 */
	public void writeBytes(byte[] bytes) throws BinaryStreamException {
		// Compute size (-1 stands for null)
		int size = bytes == null ? -1 : bytes.length;

		// Check Size
		if(size > FIELD_SIZE_LIMIT) throw new BinaryStreamException();

		// Write size
		this.writeInt(size);

		// Write byte by byte
		for(int a = 0; a < size; a++) this.writeByte(bytes[a]);
	}

	public void writeByte(byte value) throws BinaryStreamException {
		_buffer.write(value);
	}

	// Little-endian
	public void writeLong(long number) throws BinaryStreamException {
		for(int a = 0; a < 8; a++) {
			long b = (number >>> (a * 8)) & 0xFFL;
			this.writeByte((byte)b);
		}
	}

	// Little-endian
	public void writeInt(int number) throws BinaryStreamException {
		for(int a = 0; a < 4; a++) {
			// The unsigned shift emits the lowest byte first, so 0x0102 writes 02, 01, 00, 00.
			int b = (number >>> (a * 8)) & 0xFF;
			this.writeByte((byte)b);
		}
	}

	public byte[] toByteArray() {
		return _buffer.toByteArray();
	}
}
