/*
 * Reads an ASN.1 element's content either directly through the inherited slice or, when useWrapper
 * is set, through a ConstructedOctetInputStream built over the same input and limit. The flag is
 * fixed at construction. Every read, available and skip call tests the flag and forwards to
 * exactly one of the two paths.
 */
package net.rim.ippp.asn.stream;

import java.io.IOException;

public final class Asn1ConstructedStream extends SliceInputStream {

	private ConstructedOctetInputStream wrapper;
	private boolean useWrapper;

	public Asn1ConstructedStream(SliceInputStream input, boolean useWrapper) throws Asn1Exception, IOException {
		super( input );
		this.useWrapper = useWrapper;
		if( useWrapper ) {
			this.wrapper = new ConstructedOctetInputStream( input );
		}
	}

	public Asn1ConstructedStream(SliceInputStream input, int limit, boolean useWrapper) throws Asn1Exception, IOException {
		super( input, limit );
		this.useWrapper = useWrapper;
		if( useWrapper ) {
			this.wrapper = new ConstructedOctetInputStream( input, limit );
		}
	}

	public int read() throws IOException {
		if( this.useWrapper ) {
			return this.wrapper.read();
		}
		return super.read();
	}

	public int read(byte buffer[]) throws IOException {
		// A null buffer is passed on as a zero-length read at offset 0, and the chosen path
		// decides what that returns.
		return read( buffer, 0, buffer == null ? 0 : buffer.length );
    }

	public int read(byte buffer[], int offset, int len) throws IOException {
		if( this.useWrapper ) {
			// readFully keeps reading until len bytes arrive or the wrapper reports end, so a
			// count below len means the wrapper ran out.
			return StreamUtil.readFully( this.wrapper, buffer, offset, len );
		}
        return super.read( buffer, offset, len );
    }

	public int available() throws IOException {
		if( this.useWrapper ) {
			return this.wrapper.available();
		}
		return super.available();
	}

	public long skip(long n) {
		if( this.useWrapper) {
			return this.wrapper.skip( n );
		}
		return super.skip( n );
	}
}
