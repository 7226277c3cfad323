/*
 * Holds a raw byte array that is set directly, filled from a stream, or written out whole; getData
 * and getBytes return the same array.
 */
package net.rim.ippp.buffer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteHolder {

	private byte[] data;

	public ByteHolder() {
		this.setData(new byte[0]);
	}

	public ByteHolder(byte[] buffer) {
		this.setData(buffer);
	}

	public byte[] getData() {
		return this.data;
	}

	public void readFrom(InputStream buffer) throws IOException {
		DataInputStream in = new DataInputStream(buffer);
		// Sized by available(), so only bytes readable without blocking are taken, not the rest of
		// the stream.
		this.data = new byte[in.available()];
		in.readFully(this.data);
	}

	public void setData(byte[] bs) {
		this.data = bs;
	}

	public byte[] getBytes() {
		return this.data;
	}

	public String toString() {
		return "";
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(this.getData());
	}
}
