/*
 * Presents the content octets of a DER octet string, which may be split across several consecutive
 * encoded segments, as one continuous byte stream. The constructor parses the first header from
 * the slice stream and builds a content stream over it. read, skip and available all go through
 * advanceSegment, which, once the current content is used up, moves past the current encoding,
 * checks the next tag and replaces header and content with the next segment. The header/content
 * pair is the shared state; available walks all remaining segments, then rebuilds that pair from
 * the saved header and position so reading can continue.
 */
package net.rim.ippp.asn.stream;

import java.io.IOException;

public final class ConstructedOctetInputStream extends SliceInputStream
{
	/**
	 * DER header of the segment being read; its start and length locate where the next segment
	 * begins.
	 */
	private DerParser header;
	/**
	 * Stream over the current segment's content; advanceSegment replaces it on each move.
	 */
	private Asn1ConstructedStream content;
	
	
	public ConstructedOctetInputStream( SliceInputStream slicedInputStream ) throws Asn1Exception, IOException
	{
		this( slicedInputStream, -1 );
	}
	public ConstructedOctetInputStream( SliceInputStream slicedInputStream, int length ) throws Asn1Exception, IOException
	{
		super( slicedInputStream, length );
		
		// parse the header and move to its start
		header = new DerParser( slicedInputStream.getPosition(), slicedInputStream, length );
		// Rewind to the header start, so that getPosition plus the header length later lands
		// exactly on the following segment.
		super.setPosition( header.getStart() );
		
		// set up the content stream (0x20 marks a constructed encoding)
		if( (header.getTag() & 0x20) != 0 )
		{
			content = new Asn1ConstructedStream( (SliceInputStream) header.getInputStream(), true );
		}
		else
		{
			content = new Asn1ConstructedStream( (SliceInputStream) header.getInputStream(), header.getContentLength(), false );
		}
	}
	
	
	public int read() throws IOException
	{
		// make sure there is data to read
		if( !advanceSegment() )
		{
			return -1;
		}
		
		return content.read();
	}
	public int read( byte[] b ) throws IOException
	{
		return read( b, 0, (b == null) ? 0 : b.length );
	}
	public int read( byte[] b, int off, int len ) throws IOException
	{
		// prepare for reading all of the requested bytes
		int remaining = len;
		// Bytes collect in temp at offset read and are copied into b only at the end, so b is
		// filled from off in one step.
		byte temp[] = new byte[len];
		int read = 0;
		
		// make sure we don't go over the end
		if( (off + len) > b.length )
		{
			throw new IllegalArgumentException();
		}
		
		// loop reading bytes until we have no more left or there fail to be
		// any sources to read from
		while( remaining > 0 )
		{
			// make sure there is data to read
			if( !advanceSegment() )
			{
				if( read == 0 )
				{
					// -1 is reported only when no byte at all came before the end; otherwise the
					// partial count is returned.
					read = -1;
				}
				break;
			}
			
			// read the bytes from this segment
			int bytesRead = StreamUtil.readFully( content, temp, read, remaining );
			
			// make sure we read in all of the bytes we were expecting to
			if( bytesRead == remaining )
			{
				read += remaining;
				remaining = 0;
				break;
			}
			
			// how much extra do we still need to read?
			remaining -= bytesRead;
			read += bytesRead;
		}
		
		// if we read no bytes then return that we have no more data
		if( read == -1 )
		{
			return -1;
		}
		
		// copy over the read data
		System.arraycopy( temp, 0, b, off, read );
		
		return read;
	}
	
	
	public int available() throws IOException
	{
		// estimate how much is left to read
		int remaining = content.available();
		// Counting consumes every segment, so the header and position are saved first and restored
		// afterwards.
		int currentPosition = content.getPosition();
		
		// save the current header so we can continue reading it again
		DerParser currentHeader = this.header;
		
		// skip the remaining bytes in the current segment
		content.skip( content.available() );
		
		// try reading all other segments
		while( advanceSegment() )
		{
			remaining += content.available();
			content.skip( content.available() );
		}
		
		// set up the current stream again if we need it
		try
		{
			this.header = currentHeader;
			super.setPosition( header.getStart() );
			if( (header.getTag() & 0x20) != 0 )
			{
				content = new Asn1ConstructedStream( (SliceInputStream) header.getInputStream(), true );
			}
			else
			{
				content = new Asn1ConstructedStream( (SliceInputStream) header.getInputStream(), header.getContentLength(), false );
			}
			content.setPosition( currentPosition );
		}
		catch( Asn1Exception ex ) { throw new RuntimeException(); }
		
		return remaining;
	}
	
	
	public long skip( long n )
	{
		long remaining = n;
		
		// read all bytes in all segments where possible
		while( remaining > 0 && advanceSegment() )
		{
			// skip the next n bytes
			long skipped = content.skip( remaining );
			
			// if we skipped all of the bytes we need to then we are done
			if( skipped == remaining )
			{
				remaining = 0;
				break;
			}
			
			// if nothing could be skipped then stop
			if( skipped == 0 )
			{
				break;
			}
			
			// how much extra do we still need to skip?
			remaining -= skipped;
		}
		
		// Returns the count actually skipped, which is less than n if the segments end first.
		return n - remaining;
	}
	
	
	//
	// TOOL METHODS
	//
	
	
	private boolean advanceSegment()
	{
		try
		{
			// if we have data for this segment then there is nothing to do
			if( content.available() != 0 || content.peekByte() != -1 )
			{
				return true;
			}
			
			// move to the next position
			int length = header.getLength();
			int start = getPosition();
			// Jump over the whole current encoding; a -1 peek there means no further segment, so
			// the position is put back and the stream stays on the last segment.
			setPosition( start + length );
			
			// if there is no data left we have reached the end of the stream and can stop
			if( peekByte() == -1 )
			{
				setPosition( start );
				return false;
			}
			
			// save new position and set up the new header
			setPosition( header.getStart() + header.getLength() );
			// the next segment must carry the octet string tag
			if( (peekByte() & 0x1f) != 4 )
			{
				return false;
			}
			// The new header is parsed from a duplicate of this stream, so parsing leaves this
			// stream's own position alone.
			header = new DerParser( header, super.duplicate() );
			
			// set up the content stream
			if( (header.getTag() & 0x20) != 0 )
			{
				this.content = new Asn1ConstructedStream( (SliceInputStream) header.getInputStream(), true );
			}
			else
			{
				this.content = new Asn1ConstructedStream( (SliceInputStream) header.getInputStream(), header.getContentLength(), false );
			}
			
			return true;
		}
		catch( IOException ex ) { return false; }
		catch( Asn1Exception ex ) { return false; }
	}
}
