package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handler for reading the TLV header of a given data stream. The stream, once read, is prepared to begin reading a value stream.
 *
 *
 */
final class TlvHeader {
	/** Base stream from which this header is read **/
	private BoundedInputStream source;
	/** Tag for the TLV sequence **/ 
	private int tag;
	/** Length of the content byte stream **/
	private int length;
	/** Index of the tag that started the sequence **/
	private int startOffset;
	/** Index in the sequence where the value starts **/
	private int contentOffset;
	/** Offset beyond which this header may not read, or -1 for no limit **/
	private int limit;
	/** True if the length of the value is indefinite **/
	private boolean indefinite;
	/** True if the input tag was matched **/
	private boolean matchedTag;
	/** True if the length of the expected wrapping tag is indefinite, false otherwise **/
	private boolean indefiniteLength;
	/** Maximum depth relative to the root that will be parsed **/
	private static final int MAX_DEPTH = 32;
	
	/**
	 * Create a TlvHeader setting the start offset and size of the bytes.
	 * 
	 * @param startOffset
	 *            the index in the input array that this descriptor starts with           
	 * @param limit
	 *            the size of the bytes
	 */
	TlvHeader(int startOffset, int limit) {
		// This seed header has an encoded length of 0, so a header parsed after it begins exactly
		// at startOffset.
		this.startOffset = startOffset;
		this.contentOffset = this.startOffset;
		this.length = limit;
	}


	/**
	 * Create a TLV header from the specified byte source and extract the header properties
	 * 
	 * @param start
	 *            The initial start point
	 * @param source
	 *            The stream to extract the header from
	 * @param maxLength
	 *            The maximum number of bytes the header may span, or -1 for no limit
	 */
	TlvHeader(int start, BoundedInputStream source, int maxLength) throws IOException, AsnException {
		this(new TlvHeader(start, 0), source, maxLength);
	}
	
	/**
	 * Parse the TLV header that follows the previous header in the specified source. After running this constructor, the stream will
	 * point to the first byte of the content.
	 * 
	 * @param previous
	 *            The previous parsed header
	 * @param source
	 *            The InputStream from which the TLV is parsed
	 */
	TlvHeader(TlvHeader previous, BoundedInputStream source) throws IOException, AsnException  {
		this(previous, source, -1);
	}
	
	/**
	 * Parse the TLV header that follows the previous header in the specified source. After running this constructor, the stream will
	 * point to the first byte of the content.
	 * 
	 * @param previous
	 *            The previous parsed header
	 * @param source
	 *            The InputStream that is parsed into this header
	 */
	TlvHeader(TlvHeader previous, BoundedInputStream source, int maxLength) throws IOException, AsnException  {
		this(previous, source, maxLength, -1);
	}
	
	/**
	 * Parse the TLV header that follows the previous header in the specified source. After running this constructor, the stream will
	 * point to the first byte of the content.
	 * 
	 * @param previous
	 *            The previous parsed header
	 * @param source
	 *            The InputStream that is parsed into this header
	 */
	TlvHeader(TlvHeader previous, BoundedInputStream source, int maxLength, int expectedTag) throws IOException, AsnException {
		this.source = source;
		// A header begins right after the previous header's full encoding. If the previous length
		// is indefinite, this triggers a scan of its contents.
		this.startOffset = previous.getStartOffset()+previous.getEncodedLength();
		this.source.setPosition(startOffset);
		if (maxLength >= 0) {
			// limit is an absolute offset into the source, or -1 for no limit.
			limit = startOffset+maxLength;
		} else {
			limit = -1;
		}
		this.tag = this.source.read();
		if (tag == -1) {
			throw new EOFException();
		}
		// With an expected tag, the first TLV is treated as a wrapper: its tag is only compared,
		// never enforced, and its length is consumed. The inner tag and length then describe this
		// header.
		if (expectedTag!=-1) {
			if(tag == expectedTag) {
				matchedTag = true;
			}
			if (readLength() == -1) {	
				// A wrapper with indefinite length adds two end-of-contents bytes to the encoded
				// length.
				indefiniteLength = true;
			}
			tag = this.source.read();
			if (tag == -1) {
				throw new EOFException();
			}
		}
	
		// -1 marks an indefinite length; the real length is found later by scanning the contents.
		this.length = readLength();
		if(length == -1) {
			indefinite = true;
		}
		contentOffset = this.source.getPosition();
	}

    /**
     * Open a reader over the stream supporting the header
     * 
     * @return a DerDecoder over the BoundedInputStream underlying this header
     */
    public DerDecoder openContent() {
    	return new DerDecoder(source);
    }
    
    /**
     * Generate a byte array of the content represented by this header
     * 
     * @return a byte array representation of the content in the stream once the header has been stripped
     */
    public byte[] getByteArray() throws IOException, AsnException {
    	int count = getContentLength();
    	// A negative content length is rejected before any reading.
    	if (count < 0) {
    		throw new AsnException();
    	}
    	return readBytes(count);
    }

    // Reads count bytes from the source in chunks, so storage grows only with the data actually present
    private byte[] readBytes(int count) throws IOException {
    	// Reading in chunks of at most 8192 bytes means a large declared length with little data
    	// behind it fails with EOFException instead of allocating count bytes up front.
    	int chunkSize = Math.min(count, 8192);
    	ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    	byte[] chunk = new byte[chunkSize];
    	int remaining = count;
    	while (remaining > 0) {
    		int read = StreamUtil.read(source, chunk, 0, Math.min(remaining, chunk.length));
    		if (read <= 0) {
    			throw new EOFException();
    		}
    		out.write(chunk, 0, read);
    		remaining -= read;
    	}
    	return out.toByteArray();
    }

    /**
     *Get the offset to the start of the content
     *
     * @return the offset in the stream to the first byte of the value. 
     */
    int getContentOffset() {
    	return contentOffset;
    }
    
    /**
     * Get the bytes that this instance describes as encoded in the stream
     * 
     * @return a byte array containing all of the bytes this instance describes
     */
    public byte[] getEncodedBytes() throws IOException, AsnException {
    	int len = getEncodedLength();
    	byte[] bytes = new byte[len];
    	// The source position is saved and restored so that reading the encoding does not disturb
    	// parsing.
    	int position = source.getPosition();
    	source.setPosition(startOffset);
    	if (StreamUtil.read(source, bytes, 0, bytes.length) != bytes.length) {
    		throw new IOException();
    	}
    	source.setPosition(position);
    	return bytes;
    }
    
    /**
     * Get the full length of the encoded sequence
     * 
     * @return the total encoded size of the sequence
     */
    public int getEncodedLength() throws IOException, AsnException {
    	if(length == -1) {
			// The scan counts both end-of-contents bytes, which are subtracted here, and caches
			// the result so later calls do not rescan. The scan moves the source, so it is rewound
			// to the content.
			length = skipContents(0)-2;
			source.setPosition(contentOffset);
    	}
    	int len = length;
    	// Definite example: 30 03 plus 3 value bytes gives 3 + 2 = 5. Indefinite example: 30 80, 5
    	// value bytes, then 00 00 gives 5 + 2 + 2 = 9.
    	if(indefiniteLength) {
    		len+=2;
    	}
    	if(indefinite){
    		len+=2;
    	}
    	return len+(contentOffset-startOffset);  	
    }
 
    /**
     * Get an InputStream that contains only the bytes for this TLV (to be used for constructed types)
     * 
     * @return An InputStream that provides access to the stream after this TLV header
     */
    public InputStream getInputStream() {
    	// The slice starts at the source's current position, which is contentOffset right after
    	// construction or after a length scan.
    	return new BoundedInputStream(source);
    }
    
    /** Returns the startoffset **/
    int getStartOffset() {
    	return startOffset;
    }
    
    /**
     * Get the tag that was read
     * 
     * @return the tag read from the stream
     */
    public int getTag() {
    	return tag;
    }

    /**
     * Get the inner input stream 
     * @return the BoundedInputStream this header is read from
     */
    public BoundedInputStream getSource() {
    	return this.source;
    }
    /**
     * Find the index to the end of the byte array
     * 
     * @return the index to end of the array, for the last index byte (e.g., this can be within bounds of the array)
     */
    public int getEndOffset() throws IOException, AsnException {
    	// For an indefinite length, this end excludes the two end-of-contents bytes.
    	return contentOffset+getContentLength();
    }
    
    /**
     * Get the length of the value represented in this tag
     * 
     * @return the length of the parsed encoded length for this instance
     */
    public int getContentLength() throws IOException, AsnException {
    	if(length == -1) {
			length = skipContents(0)-2;
			source.setPosition(contentOffset);
    	}
    	return length;
    }

    /**
     * Return true if the length of this header is indefinite
     * 
     * @return true if the length of the TLV header is indefinite
     */
    public boolean isIndefinite() {
    	return indefinite;
    }

	/**
	 * Find out if this header was constructed with a matched tag
	 * 
	 * @return returns true if the tag was matched false if not.
	 */
	public boolean hasMatchedTag(){
		return matchedTag;
	}
	
	/**
	 * skips to the end of the indefinite list of contents. 
	 * Algorithm:
	 * 1. Read the next byte
	 * 2. If the byte is EOC (0x00), there is no more data in the sequence and we are done
	 * 3. If the following length byte is the indefinite length mark (0x80), recursively call this method to parse the sub-sequence
	 * 4. Otherwise, read the length of the sequence and skip ahead as many bytes as specified
	 * 5. Read the next byte
	 * 
	 * @return the number of bytes skipped, including the end-of-contents bytes
	 */
    private int skipContents(int nesting) throws IOException, AsnException {
    	int skipped = 0;
		// The first byte of each element is its tag; a zero tag is the start of end-of-contents.
		byte b = (byte) source.read();
		skipped += 1;
		if (limit != -1 && source.getPosition() > limit) {
			throw new AsnException();
		}
		while (b != 0) {
			// A length byte of 0x80 means a nested indefinite value, which is scanned recursively.
			if(source.peek() == 0x80) { 
				source.skip(1);
				skipped += 1;
				// Nesting is capped at MAX_DEPTH so deeply nested indefinite encodings cannot
				// exhaust the stack.
				if(nesting == MAX_DEPTH) {
					throw new AsnException();
				}
				if (limit != -1 && source.getPosition() > limit) {
					throw new AsnException();
				}
				skipped += skipContents(nesting+1);
			} else {
				int lengthPosition = source.getPosition();
				int length = this.readLength();
				int lengthLength = source.getPosition() - lengthPosition;
				// A declared length must fit before limit; this is checked before skipping.
				if (limit != -1 && length > limit - source.getPosition()) {
					throw new AsnException();
				}
				source.skip(length);
				skipped += length+lengthLength;
			}
			b = (byte) source.read();
			skipped += 1;
		}
		// After a zero tag, the following byte must also be zero to complete end-of-contents.
		if(source.peek() != 0) {
    		throw new AsnException();
		}
		source.skip(1);
		skipped += 1;
		return skipped;
    }

    /**
     * Read the length of the stream. The stream is updated to reflect where the length digest leaves the stream
     * Algorithm:
     * 1. Read the next byte from the stream and store it as the basis to extract the length
     * 2. If the length parsed is the indefinite length marker, return -1
     * 3. Otherwise, check if the number of bytes is encoded in the next 7 bits. If so, the next read operations will specify the value of the length
     * 4. If a length was encoded using the the next relevant number of byte, read them as an unsigned integer and return that integer as the length.
     * 5. If a single encoded byte was specified then return that byte as the length.  
     * 
     * @return The length of the data, or -1.
     */
    private int readLength() throws IOException, AsnException {
    	int lengthDescriptor = source.read();
    	if(lengthDescriptor == -1) {
    		throw new EOFException();
    	}
		// 0x80 alone is the indefinite length marker; short-form lengths 0 to 127 are returned as
		// read.
		if(lengthDescriptor == 0x80) {
			return -1;
		}else if ((lengthDescriptor&0x80) != 0) {
			// The low seven bits give the count of length bytes. More than 4 cannot fit in an int
			// and is rejected.
			int numOfBytes = (lengthDescriptor&0x07F);
			if(numOfBytes > 4){
				throw new AsnException();
			}
			int ii;
			lengthDescriptor = 0;
            for (ii = 0; ii < numOfBytes; ii++) {
                int next = source.read();
                if (next == -1) throw new EOFException();
                // Length bytes are big-endian: 82 01 F4 gives 500.
                lengthDescriptor = (lengthDescriptor << 8) | (next & 0xff);
            }
            // Four length bytes with the top bit set overflow to a negative value and are
            // rejected, for example 84 80 00 00 00.
            if (lengthDescriptor < 0) {
                throw new AsnException();
            }
		}
		return lengthDescriptor;
    }
}
