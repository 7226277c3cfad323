/*
 * Gives offset-based access to bytes from either a fixed array or a stream that is read lazily in
 * 1024-byte chunks. Any request past the buffered end calls fillChunk, which grows the array and
 * reads one chunk. A short read trims the array and drops the source. After that the buffer is
 * final, and requests past its end return -1.
 */
package net.rim.ippp.asn.stream;

import java.io.IOException;
import java.io.InputStream;

public final class LazyBuffer {

	/**
	 * Null when built from an array or once the stream has ended; this is the only test for
	 * whether more data can arrive.
	 */
	private InputStream source;
	private byte[]      buffer;

	private static final int CHUNK_SIZE = 1024;

	public LazyBuffer(byte[] buffer) {
		this.buffer = buffer;
		this.source = null;
	}

	public LazyBuffer( InputStream source )
	{
		if ( source == null ) {
			throw new IllegalArgumentException();
		}
		this.buffer = new byte[0];
		this.source = source;
	}

	public int byteAt( int offset ) throws IOException {
		if ( offset < 0 ) {
			throw new IllegalArgumentException();
		}

		while ( true ) {
			if ( offset >= this.buffer.length ) {
				if ( this.source == null ) {
					break;
				}
				// Request additional data
				fillChunk();
			} else {
				// Good to go
				return this.buffer[offset] & 0xff;
			}
		}

		return -1;
	}

	public int readInto( int offset, byte[] destination ) throws IOException {
		return readIntoRange( offset, destination, 0, destination == null ? 0 : destination.length );
	}

	public int readIntoRange( int offset, byte[] destination, int destOffset, int length ) throws IOException {
		if ( offset < 0 || destination == null || destOffset < 0 || length < 0 ||
			 destOffset + length > destination.length ) {
			throw new IllegalArgumentException();
		}

		if ( length == 0 ) {
			return 0;
		}

		int end = offset + length;
		while ( true ) {
			if ( end > this.buffer.length ) {
				if ( this.source != null ) {
					fillChunk();
				} else {
					// With no more data, the copy is cut to what is buffered; an offset at or past
					// the end gives a length of zero or less and a result of -1.
					length = this.buffer.length - offset;
					break;
				}
			} else {
				// Enough in the buffer already
				break;
			}
		}

		// If the length was adjust to be 0 or less, not enough bytes in buffer for read.
		if ( length <= 0 ) {
			return -1;
		}

		System.arraycopy( this.buffer, offset, destination, destOffset, length );
		return length;
	}

	public int remainingFrom( int offset ) throws IOException {
		if ( offset < 0 ) {
			throw new IllegalArgumentException();
		}
		// Counts only bytes already buffered and never reads from the source, so a lazy stream can
		// report 0 before its data arrives.
		int result = this.buffer.length - offset;
		return result < 0 ? 0 : result;
	}

	private void fillChunk() throws IOException {
		int currLength = this.buffer.length;
		// Grows by a full chunk so readFully can write into place; with 1024 bytes buffered and
		// 300 left in the stream, the array becomes 2048 and is then trimmed to 1324.
		this.buffer = ByteArrayUtils.copyOfLength( this.buffer, this.buffer.length + CHUNK_SIZE );

		int readLength = StreamUtil.readFully( this.source, this.buffer, currLength, CHUNK_SIZE );
		if ( readLength < CHUNK_SIZE ) {
			if ( readLength > 0 ) {
				currLength += readLength;
			}
			this.buffer = ByteArrayUtils.copyOfLength( this.buffer, currLength );
			this.source = null;
		}
	}

}
