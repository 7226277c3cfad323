package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;

/**
 * Value input stream, reading through an indefinite stream when the value is constructed. <br>
 * 
 */
final class ValueStream extends BoundedInputStream {
	private boolean constructed;
	private IndefiniteStream indefinite;
	
	/**
	 * Create a new ValueStream from a byte source
	 * 
	 * @param source
	 *            The byte source to open the value stream from
	 * @param constructed
	 *            true or false depending on the value being constructed (indefinite sequences)
	 */
	public ValueStream(BoundedInputStream source, boolean constructed) throws IOException, AsnException {
		// An unbounded slice at the source's current position; its own position is used only for
		// primitive values.
		super(source);
		this.constructed = constructed;
		if (constructed) {
			// A constructed value sends every read, skip and available call to the
			// IndefiniteStream, which follows chunks; the inherited position is then left unused.
			this.indefinite = new IndefiniteStream(source);
		}
	}	
	
	/**
	 * Create a new ValueStream from a byte source
	 * 
	 * @param source
	 *            The byte source to open the value stream from
	 * @param limit
	 *            The length of the source to limit the returned bytes to.
	 * @param constructed
	 *            true or false depending on the value being constructed (indefinite sequences)
	 */
	public ValueStream(BoundedInputStream source, int limit, boolean constructed) throws IOException, AsnException {
		// A negative limit gives an unbounded slice, because the superclass treats a negative
		// length as no limit.
		super(source, limit);
		this.constructed = constructed;
		if (constructed) {
			this.indefinite = new IndefiniteStream(source, limit);
		}
	}
	
	// Javadoc inherited from java.io.InputStream
	public int read() throws IOException {
		if (constructed) {
			return indefinite.read();
		} else {
			return super.read();
		}
	}
	
	// Javadoc inherited from java.io.InputStream
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer == null ? 0 : buffer.length);
	}
	
	// Javadoc inherited from java.io.InputStream
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (constructed) {
			return StreamUtil.read(indefinite, buffer, offset, length);
		} else {
			return super.read(buffer, offset, length);
		}
	}
	
	// Javadoc inherited from java.io.InputStream
	public int available() throws IOException {
		if (constructed) {
			return indefinite.available();
		} else {
			return super.available();
		}
	}
	
	// Javadoc inherited from java.io.InputStream
	public long skip(long length) {
		if (constructed) {
			return indefinite.skip(length);
		} else {
			return super.skip(length);
		}
	}
}
