/*
 * Presents a window [start, limit) over a shared LazyBuffer as an InputStream with its own
 * position. Slices and duplicates share the buffer but copy the position, so reading one does not
 * move another. Positions are absolute buffer offsets, so callers can save getPosition and restore
 * it later with setPosition.
 */
package net.rim.ippp.asn.stream;

import java.io.IOException;
import java.io.InputStream;

public class SliceInputStream extends InputStream
{
	private LazyBuffer source;
	private int        position;
	private int        limit;
	private int        start;

	public static SliceInputStream wrap( InputStream input )
	{
		if ( input instanceof SliceInputStream ) {
			return ((SliceInputStream)input).duplicate();
		}
		return new SliceInputStream( new LazyBuffer( input ) );
	}

	public static SliceInputStream wrapLimited( InputStream input, int limit )
	{
		if ( input instanceof SliceInputStream ) {
			return ((SliceInputStream)input).slice( limit );
		}
		return new SliceInputStream( new LazyBuffer( input ), 0, limit );
	}

	public SliceInputStream( SliceInputStream input, int limit )
	{
		this( input.source, input.position, limit );
	}

	public SliceInputStream( SliceInputStream input )
	{
		// Integer.MAX_VALUE - position keeps start + limit from passing Integer.MAX_VALUE.
		this( input.source, input.position, Integer.MAX_VALUE - input.position );
	}

	private SliceInputStream( LazyBuffer source )
	{
		this( source, 0, Integer.MAX_VALUE );
	}

	private SliceInputStream( LazyBuffer source, int start )
	{
		this( source, start, Integer.MAX_VALUE - start );
	}

	public SliceInputStream( byte[] source )
	{
		this( new LazyBuffer( source ), 0, source.length );
	}

	private SliceInputStream( LazyBuffer source, int start, int limit )
	{
		this.source = source;
		this.position = start;
		this.start = start;

		// limit is taken as a length from start; start 10 with limit 5 stores an end of 15. A
		// negative length, or a sum that overflows, makes the window unbounded.
		if ( limit + start < 0 || limit < 0 ) {
			this.limit = Integer.MAX_VALUE;
		} else {
			this.limit = start + limit;
		}
	}

	// not part of InputStream API
	public int peekByte() throws IOException {
		if( this.position >= this.limit ) {
			return -1;
		}
		return this.source.byteAt( this.position );
	}

	public int read() throws IOException
	{
		if ( this.position >= this.limit ) {
			return -1;
		}
		return this.source.byteAt( this.position++ );
	}

	public int read( byte[] buffer, int offset, int length ) throws IOException
	{
		if ( this.position >= this.limit ) {
			return -1;
		}
		// Reads are capped at the window end. A -1 from the buffer, meaning the offset is past the
		// data, is returned without moving position.
		int readCount = this.source.readIntoRange( this.position, buffer, offset, Math.min( length, this.limit - this.position ) );
		if ( readCount > 0 ) {
			this.position += readCount;
		}
		return readCount;
	}

	public long skip( long length )
	{
		// Skips stop at the window end but not at the end of the real data, so position can pass a
		// finite source's end, and later reads then return -1.
		long skipCount = Math.min( length, this.limit - this.position );
		this.position += skipCount;
		return skipCount;
	}

	public int available() throws IOException
	{
		return Math.min( this.limit - this.position,
						 this.source.remainingFrom( this.position ) );
	}

	public SliceInputStream duplicate()
	{
		return new SliceInputStream( this.source, this.position, Math.max( 0, this.limit - this.position ) );
	}

	public SliceInputStream slice( int length )
	{
		// The slice begins at the current position and this stream moves past it, so the two cover
		// adjacent ranges.
		SliceInputStream copy = new SliceInputStream( this.source, this.position, length );
		skip( length );
		return copy;
	}

	public int getPosition()
	{
		return this.position;
	}

	public void setPosition( int position )
	{
		// Negative values are ignored, and no check against the window is made.
		if ( position >= 0 ) {
			this.position = position;
		}
	}

}
