package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;

/**
 * An input stream for handling indefinite length streams, which require multiple passes to determine the available bytes in the stream.
 * In multiple passes, the header of the stream is saved, the content is read, then the saved header is used to restore the bytes
 * that were read. Chunks are followed until the next one is no longer an octet string.
 * 
 */
final class IndefiniteStream extends BoundedInputStream {
	/**
	 * Header and content describe the current chunk; both are replaced whenever advanceChunk moves
	 * to the next chunk.
	 */
	private TlvHeader header;
	private ValueStream content;
	
	/**
	 * Create a indefinite stream from the given BoundedInputStream
	 * 
	 * @param stream
	 *            A BoundedInputStream whose current position must point to the start of the indefinite length value.
	 */
	public IndefiniteStream(BoundedInputStream stream) throws IOException, AsnException {		
		this(stream, -1);
	}	
	
	/**
	 * Create a indefinite stream from the given BoundedInputStream
	 * 
	 * @param stream
	 *            A BoundedInputStream whose current position must point to the start of the indefinite length value.
	 * @param limit
	 *            The maximum number of bytes that may be read, or -1 for no limit
	 */
	public IndefiniteStream(BoundedInputStream stream, int limit) throws IOException, AsnException {		
		super(stream, limit);
		this.header = new TlvHeader(stream.getPosition(), stream, limit);
	    // This stream sits at the chunk's tag byte; advanceChunk measures from here to find where
	    // the next chunk begins.
	    super.setPosition(header.getStartOffset());		
		// A constructed chunk is read as a nested chunked value, while a primitive chunk is
		// bounded by its content length.
		if((header.getTag() & Asn1Tags.CONSTRUCTED) != 0) {
			this.content = new ValueStream((BoundedInputStream) header.getInputStream(), true);
		} else {
			this.content = new ValueStream((BoundedInputStream) header.getInputStream(), header.getContentLength(), false);			
		}
	}

	/**
	 * Read a byte from the stream. This method may read additional headers until the end-of-contents byte is read.
	 * 
	 * @return -1 or the next byte
	 */
	public int read() throws IOException {
		// Returns -1 once the current chunk is exhausted and no octet string chunk follows it.
		if (advanceChunk() == false) {
			return -1;
		}
		return content.read();
	}

	/**
	 * Read data into the byte buffer, filling the buffer completely if possible
	 * 
	 * @return the number of bytes read
	 */
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer == null ? 0 : buffer.length);
	}

	/**
	 * Read nbytes from given offset. This method may provide data from multiple encodings.
	 * 
	 * @param buffer
	 *            The buffer to fill
	 * @param offset
	 *            The offset in the buffer to start writing to
	 * @param length
	 *            The maximum number of bytes to read
	 *            
	 * @return the number of bytes read, or -1 if none are available to read
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int remainingRequested = length;
		byte[] temp = new byte[length];
		int total = 0;
		// The bounds check runs before any chunk is read, so a too-small buffer consumes nothing.
		if (offset+length > buffer.length) {
			throw new IllegalArgumentException();
		}
		while (remainingRequested > 0) {
			if (advanceChunk() == false) {
				if (total == 0) {
					total = -1;
				}
				break;
			}
			int read = StreamUtil.read(content, temp, total, remainingRequested);
			if (read == remainingRequested) {
				total += remainingRequested;
				remainingRequested = 0;
			} else {
				remainingRequested -= read;
				total += read;
			}
		}
		if (total == -1) {
			return -1;
		}
		System.arraycopy(temp, 0, buffer, offset, total);
		return total;
	}

	/**
	 * Get the number of "available" bytes. However, since the underlying streams may be indefinite in length, we can not rely on normal
	 * behavior.
	 * 
	 * @return the number of bytes available to be read at the moment
	 */
	public int available() throws IOException {
		// save the current position then attempt to follow the remaining chunks
		int available = content.available();
		// Walking the remaining chunks consumes them. The header, content stream and position
		// saved here are restored afterwards, so the call leaves reading where it was.
		int position = content.getPosition();
		TlvHeader currentHeader = header;
		content.skip(content.available());
		while (advanceChunk()) {
			available += content.available();
			content.skip(content.available());
		}
		try {
			header = currentHeader;
			super.setPosition(header.getStartOffset());			
			if((header.getTag() & Asn1Tags.CONSTRUCTED) != 0) {
				content = new ValueStream((BoundedInputStream)header.getInputStream(), true);
			} else {
				content = new ValueStream((BoundedInputStream)header.getInputStream(), header.getContentLength(), false);
			}
			content.setPosition(position);
		} catch (AsnException e) {
			// available() may only throw IOException, so AsnException is rethrown unchecked.
			throw new RuntimeException();
		}
		return available;
	}

	/**
	 * Skip the length of the specified number of bytes. This will skip multiple chunks if necessary.
	 * 
	 * @return the number of bytes skipped
	 */
	public long skip(long length) {
		long remainingToSkip = length;
		// Stops at the end of the last chunk or when a chunk makes no progress, so the result can
		// be less than length.
		while (remainingToSkip > 0 && advanceChunk() == true) {
			long skipped = content.skip(remainingToSkip);
			if (skipped == 0) {
				break;
			}
			if (skipped == remainingToSkip) {
				remainingToSkip = 0;
			} else {
				remainingToSkip -= skipped;
			}
		}
		return length - remainingToSkip;
	}
	
	// Moves to the next octet string chunk once the current one is exhausted; false when no further chunk follows
	private boolean advanceChunk() {
		try {
			// Moves on only when the current chunk has nothing available and nothing left to peek.
			if (content.available() == 0 && content.peek() == -1) {				
				int len = header.getEncodedLength();
				int currentPosition = getPosition();
				// Probes one encoded length ahead. If nothing is there, the position is restored
				// and the value has ended.
				setPosition(currentPosition + len);
				if (peek() != -1) {
					// The next chunk begins directly after the current header's full encoding.
					setPosition(header.getStartOffset() + header.getEncodedLength());
					int thisTag = peek();
					// The low five bits are the tag number, so both primitive (0x04) and
					// constructed (0x24) octet strings continue the value. Any other tag,
					// including end-of-contents 0x00, ends it.
					if ((thisTag & 0x1f) != Asn1Tags.OCTET_STRING) {
						return false;
					} else {
						header = new TlvHeader(header, super.slice());
					}
					if((header.getTag() & Asn1Tags.CONSTRUCTED) != 0) {
						content = new ValueStream((BoundedInputStream)header.getInputStream(), true);
					} else {
						content = new ValueStream((BoundedInputStream)header.getInputStream(), header.getContentLength(), false);
					}
					return true;
				} else {
					setPosition(currentPosition);
					return false;
				}
			} else {
				return true;
			}
		} catch (IOException e) {
			// Read and parse errors while advancing are reported as end of value, not propagated.
			return false;
		} catch (AsnException e) {
			return false;
		}
	}
}
