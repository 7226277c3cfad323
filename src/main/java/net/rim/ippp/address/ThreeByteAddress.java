package net.rim.ippp.address;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds an address whose wire form is exactly three bytes; a default instance has empty data until
 * readFrom or setData is called.
 */
public class ThreeByteAddress {

	/** The address data */
	private byte[] data;

	/**
	 * Create an uninitialized ThreeByteAddress. Set the address data using the setData method before using it.
	 */
	public ThreeByteAddress() {
		this.setData(new byte[0]);
	}

	/**
	 * Create the ThreeByteAddress from an array of bytes encoding the address.
	 *
	 * @param buffer the array of bytes encoding an address.
	 * @exception java.io.IOException Thrown if there is a problem creating the address from the buffer.
	 */
	public ThreeByteAddress(byte[] buffer) throws IOException {
		this(new ByteArrayInputStream(buffer));
	}

	/**
	 * Create the ThreeByteAddress from an input stream.
	 *
	 * @param in the stream to read an address from.
	 * @exception java.io.IOException Thrown if there is a problem creating the address from the stream.
	 */
	public ThreeByteAddress(InputStream in) throws IOException {
		this.readFrom(in);
	}

	/**
	 * Create the ThreeByteAddress from an Integer, using its 3 least significant bytes.
	 *
	 * @param addr an Integer representing an address.
	 */
	public ThreeByteAddress(Integer addr) throws IOException {
		// A null addr throws NullPointerException on unboxing. Bits above the low 24 are dropped,
		// so 0x01ABCDEF is stored as AB CD EF.
		int _addr = addr;
		this.setData(new byte[] {
			(byte)(_addr >>> 16 & 255),
			(byte)(_addr >>> 8 & 255),
			(byte)(_addr >>> 0 & 255) });
	}

	/**
	 * Serialize the address as an array of bytes.
	 *
	 * @return the array of bytes containing the serialized address.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		this.writeTo(buf);
		try {
			return buf.toByteArray();
		} finally {
			buf.close();
		}
	}

	/**
	 * Test the equality of this ThreeByteAddress against another object.
	 *
	 * @param other the other object to compare.
	 * @return true if the two ThreeByteAddresses represent the same address, otherwise return false.
	 */
	public boolean equals(Object other) {
		// serialize always writes three bytes, so an other with fewer than three bytes throws, and
		// the catch turns that into false.
		try {
			if (other instanceof ThreeByteAddress) {
				byte[] otherBuf = ((ThreeByteAddress) other).serialize();
				if (this.data.length != otherBuf.length)
					return false;
				for (int i = this.data.length - 1; i > -1; --i)
					if (this.data[i] != otherBuf[i])
						return false;
				return true;
			}
		} catch (Throwable e) {
			;
		}
		return false;
	}

	/**
	 * Get a hash code consistent with equals, based on the first three bytes of the address data.
	 *
	 * @return the hash code of this ThreeByteAddress.
	 */
	public int hashCode() {
		int h = 1;
		for (int i = 0; i < this.data.length && i < 3; ++i)
			h = 31 * h + this.data[i];
		return h;
	}

	/**
	 * Get the address data.
	 *
	 * @return the address data.
	 */
	public byte[] getData() {
		return this.data;
	}

	/**
	 * Set the address from an input stream.
	 *
	 * @param in the stream to read the address from.
	 * @exception java.io.IOException Thrown if there is a problem reading the address data from the stream.
	 */
	public void readFrom(InputStream in) throws IOException {
	    // The field is replaced only after all three bytes are read; on a short stream readFully
	    // throws EOFException and the old data stays.
	    DataInputStream dataIn = new DataInputStream(in);
	    byte[] group = new byte[3];
	    dataIn.readFully(group, 0, 3);
	    this.setData(group);
	}

	/**
	 * Set the address data.
	 *
	 * @param buf the array of bytes encoding the address.
	 */
	public void setData(byte[] buf) {
		this.data = buf;
	}

	/**
	 * Write the address to an output stream.
	 *
	 * @param out the stream to write the address to.
	 * @exception java.io.IOException Thrown if there is a problem writing the address to the stream.
	 */
	public void writeTo(OutputStream out) throws IOException {
		// Writes exactly the first three bytes. Extra bytes are ignored, and a shorter array makes
		// write throw IndexOutOfBoundsException.
		out.write(this.getData(), 0, 3);
	}

	/**
	 * Get a string representation of the ThreeByteAddress.
	 *
	 * @return a string representation of this ThreeByteAddress.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// Bytes are unpadded hex joined by dots, so 0A 00 FF gives "a.0.ff"; empty data gives "".
		for (int i = 0; i < this.data.length; ++i) {
			buf.append(Integer.toHexString(this.data[i] & 255)).append('.');
		}

		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}
}
