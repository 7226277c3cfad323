/*
 * Wraps a byte array as an SRP data element with tag 'S', encoded as the tag byte, a four-byte
 * big-endian length, then the bytes. The arrayLength field mirrors the data length;
 * setData(byte[]) and readFromStream assign the two together, and isValid checks that they agree.
 * During parsing, SRPpacketDataElement.create consumes the tag byte, and the packet then calls
 * setData(DataInputStream) to read the length and the body.
 */
package net.rim.protocol.srp.packet.dataelement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.srp.logging.SRPLogger;

/**
 * This class is a wrapper to hold a bytearray and have it moved from to/from stream.
 */
public class SRPpacketDataByteArrayElement extends SRPpacketDataElement
{
	/**
	 * Length that goes into the header.
	 */
	private int arrayLength;

	private byte[] data;

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////

	public SRPpacketDataByteArrayElement()
	{
		super();
	}

	public SRPpacketDataByteArrayElement( byte[] data )
	{
		super();
		setData(data);
	}

	//////////////////////////////////////////////////////////////////////////
	// INHERETENCE RELATED METHODS
	//////////////////////////////////////////////////////////////////////////
	public byte[] asByteArray()
	{
		// Size is 1 tag byte plus 4 length bytes plus the payload, matching numberOfBytesRequired;
		// a 3-byte payload gives an 8-byte array.
		byte[] ba = new byte[5 + data.length ];

		ba[0] = getTag();
		// Length is stored big-endian in bytes 1 to 4; a length of 300 (0x12C) gives bytes 0, 0,
		// 1, 44.
		ba[4] = (byte) (arrayLength & 0x000000FF);
		ba[3] = (byte) ( (arrayLength >> 8) & 0x000000FF);
		ba[2] = (byte) ( (arrayLength >> 16) & 0x000000FF);
		ba[1] = (byte) ( (arrayLength >> 24) & 0x000000FF);

		System.arraycopy(data,0,ba,5,data.length);
		return ba;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return "ByteArray";
	}

	public byte getTag()
	{
		return 'S';
	}

	private boolean isDataValid( byte[] n1 )
	{
		return ( (n1 != null) && (n1.length == arrayLength) );
	}

	public boolean isValid()
	{
		return isDataValid( getData() );
	}

	public int numberOfBytesRequired()
	{
		// Requires data to be set first, because the no-argument constructor leaves it null until
		// setData or readFromStream runs.
		return ( ( (data.length + 4) /* for length */) + 1 /* for tag */);
	}

	public void setData( byte[] n1 )
	{
		if ( n1 != null )
		{
			arrayLength = n1.length;
			data = n1;
		}
		else
		{
			// Null is rejected, so once data is set it stays non-null.
			throw new NullPointerException(" "+SRPLogger.getResource("BYTEARRAY_NULL" )+" " );
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// STREAM RELATED
	//////////////////////////////////////////////////////////////////////////
	public void readFromStream( DataInputStream istream ) throws IOException
	{
		// Expects the stream to sit just past the tag byte; the bound matches the 65536 limit that
		// SRPpacket places on a whole packet body.
		int length = istream.readInt();
		if ( length < 0 || length > 65536 )
		{
			throw new IOException( "Invalid SRP byte array length=" + length );
		}
		arrayLength = length;
		data = new byte[ arrayLength ];
		// readFully throws EOFException if the stream ends before the declared number of bytes has
		// arrived.
		istream.readFully( data );
	}

	public void setData( DataInputStream istream ) throws IOException
	{
		readFromStream( istream );
	}

	public void writeToStream( DataOutputStream ostream ) throws IOException
	{
		ostream.write( asByteArray() );
	}
}
