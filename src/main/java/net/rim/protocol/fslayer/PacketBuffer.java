/*
 * Holds a header and a data byte array; the setters keep the given references and reset sets both
 * to null.
 */
package net.rim.protocol.fslayer;

public class PacketBuffer {
	private byte[] header, data;

	public byte[] getHeader() {
		return header;
	}

	public byte[] getData() {
		return data;
	}

	public void reset() {
		header = data = null;
	}

	public void setHeader(byte[] bytes) {
		header = bytes;
	}

	public void setData(byte[] bytes) {
		data = bytes;
	}

	
}
