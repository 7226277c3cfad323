package net.rim.ippp.value;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a binary 3-byte value
 */
public class ThreeByteValue {

	/** The raw value bytes */
	private byte[] data;

	/**
	 * Create a ThreeByteValue.
	 */
	public ThreeByteValue() {
		this.setData(new byte[0]);
	}

	/**
	 * Create a ThreeByteValue from an array of bytes.
	 *
	 * @param buffer the raw value bytes.
	 * @exception java.io.IOException Thrown if there is a problem reading the value from the buffer.
	 */
	public ThreeByteValue(byte[] buffer) throws IOException {
		this(new ByteArrayInputStream(buffer));
	}

	/**
	 * Create a ThreeByteValue.
	 *
	 * @param value the integer value to get the 3 bytes from, only the 3 least significant bytes are used.
	 */
	public ThreeByteValue(int value) throws IOException {
		// Only the low 24 bits are kept, most significant first: 0x123456 gives 12 34 56 and -1
		// gives FF FF FF.
		this.setData(new byte[] {
			(byte)(value >>> 16 & 255),
			(byte)(value >>> 8 & 255),
			(byte)(value >>> 0 & 255) });
	}

	/**
	 * Create a ThreeByteValue from an input stream.
	 *
	 * @param in the input stream.
	 * @exception java.io.IOException Thrown if there is a problem reading the value from the stream.
	 */
	public ThreeByteValue(InputStream in) throws IOException {
		this.readFrom(in);
	}

	/**
	 * Serialize this ThreeByteValue in an array of bytes.
	 *
	 * @return The serialized value.
	 * @exception java.io.IOException Thrown if there is a problem serializing the object.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		this.writeTo(_out);
		try {
			return _out.toByteArray();
		} finally {
			_out.close();
		}
	}

	/**
	 * Get this ThreeByteValue raw bytes.
	 *
	 * @return the raw value bytes.
	 */
	public byte[] getData() {
		return this.data;
	}

	/**
	 * Read the raw data from an input stream.
	 *
	 * @param in the input stream.
	 * @exception java.io.IOException Thrown if there is a problem reading the data from the input stream.
	 */
	public void readFrom(InputStream in) throws IOException {
		DataInputStream _in = new DataInputStream(in);
		// The new array is installed before reading, so a short stream leaves data as a partly
		// filled three-byte array when EOFException is thrown.
		this.setData(new byte[3]);
		_in.readFully(this.getData());
	}

	/**
	 * Set the ThreeByteValue raw bytes.
	 *
	 * @param buf the raw value bytes.
	 */
	public void setData(byte[] buf) {
		this.data = buf;
	}

	/**
	 * Get a string representation of this ThreeByteValue.
	 *
	 * @return a string representation of this ThreeByteValue.
	 */
	public String toString() {
		return "";
	}

	/**
	 * Write this ThreeByteValue to an output stream.
	 *
	 * @param out the output stream.
	 * @exception java.io.IOException Thrown if there is a problem writing to the output stream.
	 */
	public void writeTo(OutputStream out) throws IOException {
		// Always writes the first three bytes; the empty default makes write throw
		// IndexOutOfBoundsException, so set data first.
		out.write(this.getData(), 0, 3);
	}
}
