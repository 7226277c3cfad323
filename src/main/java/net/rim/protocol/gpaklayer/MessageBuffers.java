/*
 * Holds a message as three separate byte arrays, the header, body and trailer, each set and read
 * on its own. Setters keep the array reference they are given, and clear() nulls all three so the
 * holder can be reused.
 */
package net.rim.protocol.gpaklayer;

public class MessageBuffers {
	private byte[] header;

	private byte[] body;

	private byte[] trailer;

	public byte[] getBody() {
		return body;
	}

	public byte[] getTrailer() {
		return trailer;
	}

	public byte[] getHeader() {
		return header;
	}

	public void clear() {
		this.header = null;
		this.body = null;
		this.trailer = null;

	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setTrailer(byte[] trailer) {
		this.trailer = trailer;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

}
