/*
 * Holds a 32-bit integer as an SRP data element with tag 'I', stored as four big-endian bytes. It
 * is encoded as the tag followed by those bytes, five bytes in all. The no-argument constructor
 * allocates a zeroed four-byte buffer. setData(int) fills that buffer in place, and readFromStream
 * fills it after create has consumed the tag. asInteger rebuilds the value from the bytes.
 */
package net.rim.protocol.srp.packet.dataelement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.srp.logging.SRPLogger;

public class SRPpacketDataIntegerElement extends SRPpacketDataElement
{
	private byte[] data;

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////
	public SRPpacketDataIntegerElement( )
	{
		super();
		// The buffer must exist before setData(int) or readFully writes into it; instances made by
		// create through newInstance depend on this.
		data = new byte[4];
	}

	public SRPpacketDataIntegerElement( int n1 )
	{
		this();
		setData( n1 );
	}

	public SRPpacketDataIntegerElement( byte[] n1 )
	{
		this();
		setData( n1 );
	}

	//////////////////////////////////////////////////////////////////////////
	// INHERETENCE RELATED METHODS
	//////////////////////////////////////////////////////////////////////////
	public byte[] asByteArray()
	{
		byte[] ba = new byte[5];

		ba[0] = getTag( );
		ba[1] = data[0];
		ba[2] = data[1];
		ba[3] = data[2];
		ba[4] = data[3];
		return ba;
	}

	public Integer asInteger()
	{
		byte[] n1;
		int n2 = 0;
		Integer n3 = null;

		n1 = getData( );
		if (n1 != null)
		{
			// The 0xFF masks stop sign extension; bytes 0x00 0x00 0x01 0x2C give 300, and four
			// 0xFF bytes give -1.
			n2 = (int) ( ( (0xFF & n1[3]) | ( (0xFF & n1[2]) << 8) | ( (0xFF & n1[1]) << 16) | ( (0xFF & n1[0]) << 24)));
			n3 = new Integer(n2);
		}
		return n3;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return "Integer";
	}

	public byte getTag()
	{
		return 'I';
	}

	private boolean isDataValid( byte[] n1 )
	{
		return ( (n1 != null) && (n1.length == 4) );
	}

	public boolean isValid()
	{
		return isDataValid( getData() );
	}

	public int numberOfBytesRequired()
	{
		// Always 5, because setData(byte[]) accepts only four-byte arrays.
		return( getData().length + 1 );
	}

	public void setData( byte[] n1 )
	{
		if (isDataValid(n1))
		{
			// The caller's array is stored directly, so later changes the caller makes to it show
			// up in this element.
			data = n1;
			return;
		}
		throw new IllegalArgumentException( " "+SRPLogger.getResource("NEWDATA_CANNOT_FIT" ) );
	}

	public void setData( int n1 )
	{
		// Most significant byte goes first; 300 becomes {0, 0, 1, 44}.
		data[3] = (byte) ( (n1 & 0xFF));
		data[2] = (byte) ( ( (n1 >> 8) & 0xFF));
		data[1] = (byte) ( ( (n1 >> 16) & 0xFF));
		data[0] = (byte) ( ( (n1 >> 24) & 0xFF));
	}

	//////////////////////////////////////////////////////////////////////////
	// STREAM RELATED
	//////////////////////////////////////////////////////////////////////////
	public void readFromStream( DataInputStream istream ) throws IOException
	{
		// Reads exactly four bytes into the existing buffer, or throws EOFException if fewer
		// remain.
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
