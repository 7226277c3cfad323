package net.rim.ippp.asn.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads DER-encoded types From an underlying source.
 */
public final class DerParser
{

	private SliceInputStream stream;
	private int    tag;
	/**
	 * Holds -1 while an indefinite length has not yet been computed. It is filled in lazily by
	 * getLength or getContentLength.
	 */
	private int    length;
	private int    start;
	private int    contentStart;
	/**
	 * Absolute end offset in the stream, or -1 for no limit.
	 */
	private int    limit;
	private boolean indefinite;
	private boolean matchedTag;
	private boolean nestedIndefinite;

	private static final int MAX_DEPTH = 32;

	/**
	 * Creates a new DerParser that starts at a given offset.
	 *
	 * @param startAt
	 *            The offset at which to start parsing.
	 */
	public DerParser ( int startAt, int length )
	{
		// Records offsets only. It serves as the "previous" element so that the next parser starts
		// at startAt + length, e.g. (10, 0) starts the next parse at 10.
		this.start = startAt;
		this.contentStart = this.start;
		this.length = length;
	}

	public DerParser ( int startAt, SliceInputStream stream, int limit )
		throws Asn1Exception, IOException
	{
		// The placeholder has length 0, so parsing begins exactly at startAt.
		this( new DerParser( startAt, 0 ), stream, limit );
	}

	/**
	 * Returns a new DerParser from a SliceInputStream. The parameter 'previous' is a DerParser that precedes this one in
	 * the stream.
	 *
	 * @param previous
	 *            The DerParser to follow if sequential parsing is being used.
	 * @param stream
	 *            A stream containing encoded data.
	 */
	public DerParser ( DerParser previous, SliceInputStream stream )
		throws Asn1Exception, IOException
	{
		this( previous, stream, -1 );
	}

	/**
	 * Returns a new DerParser from a SliceInputStream. The parameter 'previous' is a DerParser that precedes this one in
	 * the stream. The limit parameter is used to specify the maximum byte that this parser can consume before throwing an
	 * exception. This is ignored if a negative value is specified.
	 *
	 * @param previous
	 *            The DerParser to follow if sequential parsing is being used.
	 * @param stream
	 *            A stream containing encoded data.
	 * @param limit
	 *            The maximum byte to read while parsing.
	 */
	public DerParser ( DerParser previous, SliceInputStream stream, int limit )
		throws Asn1Exception, IOException
	{
		this( previous, stream, limit, -1 );
	}

	public DerParser ( DerParser previous, SliceInputStream stream, int limit, int wrapper )
		throws Asn1Exception, IOException
	{
		this.stream = stream;
		// Elements are read back to back: this one begins where the previous element's full
		// encoding ends. For an indefinite previous element, this call scans its content.
		this.start = previous.getStart() + previous.getLength();
		this.stream.setPosition( this.start );

		if ( limit >= 0 ) {
			// Converted to an absolute offset, e.g. start 100 with limit 20 gives 120.
			this.limit = this.start + limit;
		} else {
			this.limit = -1;
		}

		this.tag = this.stream.read();
		if ( this.tag == -1 ) {
			throw new EOFException();
		}

		// If a wrapper was supplied, skip past the first header so that we can access the
		// usable information.
		if ( wrapper != -1 ) {
			// The outer header is skipped whether or not its tag equals wrapper. matchedTag only
			// records whether it did.
			if ( this.tag == wrapper ) {
				this.matchedTag = true;
			}

			// The outer length is discarded. Only its indefinite form matters, because it adds two
			// end-of-contents bytes in getLength.
			if ( readLength() == -1 ) {
				this.nestedIndefinite = true;
			}

			this.tag = this.stream.read();
			if ( this.tag == -1 ) {
				throw new EOFException();
			}
		}

		// Determine whether the length is definite or indefinite. In the case of definite lengths,
		// the real length is read now, in the case of indefinite the length is computed on demand
		// in one of the length methods.
		this.length = readLength();
		if ( this.length == -1 ) {
			this.indefinite = true;
		} else if ( this.limit != -1 && this.length > ( this.limit - this.stream.getPosition() ) ) {
			throw new Asn1Exception();
		}

		// Store the start offset of the content (following the headers).
		this.contentStart = this.stream.getPosition();
	}

	public DerDecoder openReader ()
	{
		return new DerDecoder( this.stream );
	}

	public byte[] readContent () throws IOException, Asn1Exception
	{
		if ( this.indefinite ) {
			// getContentLength already excludes the two end-of-contents octets
			int contentLength = getContentLength();
			if ( contentLength < 0 ) {
				throw new Asn1Exception();
			}
			byte[] content = new byte[contentLength];
			StreamUtil.readFully( this.stream, content, 0, content.length );
			return content;
		}

		// The declared length is trusted only once its last byte is present, so a short input cannot
		// size a huge array.
		int contentLength = getContentLength();
		if ( !isPresent( contentLength ) ) {
			throw new EOFException();
		}
		byte[] content = new byte[contentLength];
		StreamUtil.readFully( this.stream, content, 0, content.length );
		return content;
	}

	public int getContentStart()
	{
		return this.contentStart;
	}

	public byte[] readEncodedBytes () throws IOException, Asn1Exception
	{
		// Re-reads the whole element from its header, then restores the position so the caller's
		// reading point is unchanged.
		int length = getLength();
		int current = this.stream.getPosition();
		this.stream.setPosition( this.start );
		// As in readContent, the array is sized only once the last declared byte is present.
		if ( !isPresent( length ) ) {
			throw new IOException();
		}
		byte[] bytes = new byte[length];
		if ( StreamUtil.readFully( this.stream, bytes, 0, bytes.length ) !=
			bytes.length ) {
			throw new IOException();
		}
		this.stream.setPosition( current );
		return bytes;
	}

	/**
	 * Tells whether the stream holds the given number of bytes from its position, which it keeps.
	 */
	private boolean isPresent ( int length ) throws IOException
	{
		if ( length <= 0 ) {
			return true;
		}
		int position = this.stream.getPosition();
		this.stream.skip( length - 1 );
		boolean present = this.stream.peekByte() != -1;
		this.stream.setPosition( position );
		return present;
	}

	/**
	 * Returns the number of bytes used to encode this element.
	 *
	 * @return The number of bytes used to encode this element.
	 */
	public int getLength () throws IOException, Asn1Exception
	{
		// Determine the content length if needed - must use indef length
		if ( this.length == -1 ) {
			// Skip past content to compute the end, so we don't count the end-of-contents
			this.stream.setPosition( this.contentStart );
			this.length = skipNested( 0 ) - 2;
			// The scan left the stream after the end-of-contents octets. Rewinding keeps content
			// reads starting at contentStart.
			this.stream.setPosition( this.contentStart );
		}

		// Example: 2 header bytes and 10 content bytes in indefinite form give 10 + 2 + 2 = 14. An
		// indefinite wrapper adds 2 more.
		int afterContent = this.length;

		if ( this.nestedIndefinite ) {
			afterContent += 2;
		}
		if ( this.indefinite ) {
			afterContent += 2;
		}

		// Add content length to header to get the total length
		return afterContent + ( this.contentStart - this.start );
	}

	public InputStream getInputStream () throws IOException, Asn1Exception
	{
		return new SliceInputStream( this.stream );
	}

	/**
	 * Returns the offset in the stream at which this element starts.
	 *
	 * @return The offset in the stream at which this element starts.
	 */
	public int getStart()
	{
		return this.start;
	}

	/**
	 * Get the tag of this element.
	 *
	 * @return The tag of this element
	 */
	public int getTag () throws IOException
	{
		return this.tag;
	}

	/**
	 * Returns the inputStream containing the data being parsed.
	 */
	public SliceInputStream getSource () throws IOException, Asn1Exception
	{
		return this.stream;
	}

	/**
	 * Returns the offset at which the element following this one can be found.
	 *
	 * @return The offset at which the next element can be read
	 */
	public int getEnd () throws IOException, Asn1Exception
	{
		// For an indefinite element this is the offset of its end-of-contents octets. getStart() +
		// getLength() includes them.
		return this.contentStart + getContentLength();
	}

	/**
	 * For indefinite form, the length is computed by scanning once and then cached. It excludes
	 * the two end-of-contents bytes.
	 */
	public int getContentLength () throws IOException, Asn1Exception
	{
		// Determine the content length if needed - must use indef length
		if ( this.length == -1 ) {
			// We use "- 2" to avoid counting 2 bytes of 0's for indefinite lengths
			this.stream.setPosition( this.contentStart );
			this.length = skipNested( 0 ) - 2;
			this.stream.setPosition( this.contentStart );
		}
		return this.length;
	}

	public boolean isIndefinite()
	{
		return this.indefinite;
	}

	public boolean hasMatchedTag()
	{
		return this.matchedTag;
	}

	// =========================================================================
	// Private methods.
	// =========================================================================

	/**
	 * Computes the length of indefinite strings up to and including the end-of-content octets, and leaves the stream
	 * after them.
	 *
	 * @return The number of bytes until the end of the end-of-content octets.
	 * @param depth
	 *            The depth of the nested string.
	 * @exception Asn1Exception
	 */
	private int skipNested ( int depth ) throws Asn1Exception, EOFException, IOException
	{
		// Each pass consumes one nested element. The tag is taken to be a single byte, followed by
		// either 0x80, which recurses, or a definite length and its content. The returned count
		// includes the closing zero pair.
		int len = 0;
		byte ec = (byte) this.stream.read();
		len++;

		// This check prevents inline skipping from skipping past the limit
		if ( this.limit != -1 && this.stream.getPosition() > this.limit ) {
			throw new Asn1Exception();
		}

		/*
		 * Check for end of content octets
		 */
		while ( ec != '\0' ) {
			// Check for indefinite length
			if ( this.stream.peekByte() == 0x80 ) {
				// 0x80 in the length position marks indefinite form. It is peeked first so the
				// definite branch can still read it as a length.
				this.stream.skip(1);
				len++;

				// Bounds recursion to 32 nested indefinite levels.
				if ( depth == MAX_DEPTH ) {
					throw new Asn1Exception();
				}

				// This check prevents recursing past the limit
				if ( this.limit != -1 && this.stream.getPosition() > this.limit ) {
					throw new Asn1Exception();
				}

				// Skip nested tags and add to length
				len += skipNested( depth + 1 );
			} else {
				// this length includes the length field
				// Read the length and add its size to the skip length "len"
				int start = this.stream.getPosition();
				int length = readLength();
				len += this.stream.getPosition() - start;

				// Check if this nested segment will surpass the limit
				if ( this.limit != -1 && ( length > ( this.limit - this.stream.getPosition() ) ) ) {
					throw new Asn1Exception();
				}

				// Skip over the content and record its length
				this.stream.skip( length );
				len += length;
			}

			ec = (byte) this.stream.read();
			len++;
		}

		// The end-of-contents octets are two zero bytes
		if ( this.stream.peekByte() != 0 ) {
			throw new Asn1Exception();
		}

		this.stream.skip(1);
		len++;

		return len;
	}

	// Read the length of the current segment, and moves the
	// stream up past the length field. If this is an indefinite
	// segment, 0xffffffff is returned.
	private int readLength () throws Asn1Exception, EOFException, IOException
	{
		// Short form is a length of 0 to 127. Long form uses the low seven bits as the count of
		// big-endian length bytes, e.g. 0x82 0x01 0x00 gives 256. More than four bytes, or a
		// result with the top bit set, is rejected, so the maximum is Integer.MAX_VALUE.
		int i;
		int first = this.stream.read();
		if ( first == -1 ) {
			throw new EOFException();
		}

		int length;
		if ( first == 0x80 ) {
			// Indefinite length
			length = -1;
		} else {
			// Now check the length
			if ( ( first & 0x80 ) != 0 ) {
				// More size bytes - get the rest of the length
				int currBytes = ( first & 0x7F );

				// Ensure no overflow
				if ( currBytes > 4 ) {
					throw new Asn1Exception();
				}

				length = 0;
				// Assume high-order byte first
				for ( i = 0; i < currBytes; i++ ) {
					int next = this.stream.read();
					if ( next == -1 ) {
						throw new EOFException();
					}
					length = ( length << 8 ) | ( next & 0xFF );
				}

				// Lengths that do not fit a non-negative int are not accepted
				if ( length < 0 ) {
					throw new Asn1Exception();
				}
			} else {
				// Only one size byte - store value
				length = first;
			}
		}

		return length;

	}
}
