package net.rim.protocol.srp.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.rim.protocol.srp.command.SRPcommand;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataElement;
import net.rim.web.utilities.base64.Base64;

/**
 * This class is responsible for being able to create an SRP packet from a stream and writing a packet to a
 * stream.
 */
public class SRPpacket
{
	private String deviceIdentificationString;
	private long sendingTime;
	private byte version;
	private int dataLength;

	private SRPcommand command;

	/**
	 * Elements in wire order; dataLength is kept equal to the sum of their
	 * numberOfBytesRequired().
	 */
	private ArrayList dataElements;
	private boolean usePushBack = false;
	private String UID;

    public String getUID()
    {
        return UID;
    }


    public void setUID(String uid)
    {
        UID = uid;
    }


	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////

	public SRPpacket()
	{
		super();
		// A new packet starts at version 0, a value readFromStream rejects in an incoming header.
		setVersion( (byte) 0 );

		setDataLength( 0 );
		dataElements = new ArrayList();
	}

	public SRPpacket( DataInputStream istream ) throws IOException
	{
		this();
		readFromStream( istream );
	}

	//////////////////////////////////////////////////////////////////////////
	// PACKET DATA ELEMENT MANIPULATION
	//////////////////////////////////////////////////////////////////////////
	public void addPacketDataElement( SRPpacketDataElement de )
	{
		// Null elements are ignored. The length grows by the element's full size, tag and length
		// prefix included; a 3-byte array element adds 1 + 4 + 3 = 8.
		if ( de != null )
		{
			dataElements.add( de );
			setDataLength( getDataLength() + de.numberOfBytesRequired() );
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// GETTERS/SETTERS
	//////////////////////////////////////////////////////////////////////////

	public SRPcommand getCommand()
	{
		return command;
	}

	/**
	 * Index 1 returns the first element; index 0 throws IndexOutOfBoundsException.
	 */
	public SRPpacketDataElement getDataElementAt( int index )
	{
		// Data element indices are one based, so the requested index
		// is decremented before looking up the list.
		return (SRPpacketDataElement) dataElements.get( --index );
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public String getDeviceIdentificationString()
	{
		return deviceIdentificationString;
	}

	public long getSendingTime()
	{
		return sendingTime;
	}

	public byte getVersion()
	{
		return version;
	}

	/**
	 * Valid only when a command is set, every element is valid, and dataLength equals the summed
	 * element sizes.
	 */
	public boolean isValid()
	{
		int n = 0;

		// Do we have any command?
		if ( getCommand() == null )
		{
			return false;
		}
		Iterator itDataElements = dataElements.iterator();

		while ( itDataElements.hasNext() )
		{
			SRPpacketDataElement element = (SRPpacketDataElement) itDataElements.next();

			if ( !element.isValid() )
			{
				return false;
			}
			n += element.numberOfBytesRequired();
		}

		// Is data length valid?
		if ( n != getDataLength() )
		{
			return false;
		}
		return true;
	}

	public int numberOfDataElements()
	{
		return dataElements.size();
	}

	//////////////////////////////////////////////////////////////////////////
	// STREAM RELATED
	//////////////////////////////////////////////////////////////////////////
	public void readFromStream( DataInputStream istream ) throws IOException
	{
		byte n2, n3;
		int n4;

		n2 = istream.readByte( ); // PROTOCOL_VERSION
		n3 = istream.readByte( ); // COMMAND_CODE
		n4 = istream.readInt( ); // DATA_LENGTH

		// Header checks come before the buffer is allocated: version must be 1 to 3 and the body
		// at most 65536 bytes.
		if (n2 <= 0 || n2 > 3 || n4 < 0 || n4 > 65536)
		{
			throw new IOException("Invalid SRP packet/header: ver=" + n2 + " cmd=" + n3 + " length=" + n4 );
		}

		// read() may return fewer bytes than requested, so the whole packet body
		// is collected into a byte array first (polling every 100 ms, up to 1200 times)
		// and then parsed from an in-memory stream.
		byte data[] = new byte[n4];
		int total = n4;
		// 1200 polls of 100 ms allow about 120 seconds in total for the body to arrive; sleeps
		// happen only while nothing is available.
		int timer = 1200;
		while (total>0)
		{
			int avail = istream.available();
			if (avail>0)
			{
				if (avail>total)
				{
					avail = total;
				}
				// n4 - total is the count already read; capping avail at total keeps the read
				// inside the buffer.
				int res = istream.read(data,n4-total,avail);
				if (res==-1)
				{
					throw new EOFException();
				}
				total -= res;
			}
			else
			{
				// An interrupt only cuts this sleep short; it is swallowed and polling continues.
				try {Thread.sleep(100);}
				catch (InterruptedException ie) {}
				if (--timer == 0)
				{
					throw new IOException("SRP read timeout: ver="+n2+" cmd="+n3+" length="+n4);
				}
				// Logs progress every 100 empty polls, about every 10 seconds.
				if ((timer%100)==0)
				{
					SRPLogger.log(2,"SRP waiting for partial packet: ver="+n2+" cmd="+n3+" length="+n4);
				}
			}
		}
		DataInputStream tempStream = new DataInputStream(new ByteArrayInputStream(data));

		//Now read the packet from the data
		try
		{
			setVersion( n2 );
			// On an unknown command code the body is logged and the method returns normally
			// without setting a new command.
			setCommand( n3 );
		}
		catch ( IOException e )
		{
			SRPLogger.log(1, "Unknown SRP Command Ver="+n2+" cmd="+n3+" data="+new String(Base64.encode(data)));
			return;
		}

		try
		{
			// Elements are parsed until their sizes add up to the header length; reading past the
			// buffered body throws EOFException.
			while (n4 > 0)
			{
				SRPpacketDataElement pde = null;
				pde = SRPpacketDataElement.create( tempStream );

				if (pde == null)
				{
					throw new IOException(SRPLogger.getResource("NON_DEFINED_ELEMENT") );
				}
				// the new data element can now read itself from the stream
				pde.setData(tempStream);
				// add data element to data element list
				addPacketDataElement( pde );
				n4 -= pde.numberOfBytesRequired();
			}
		}
		catch (IOException e)
		{
			// Any parse failure, including an unknown tag, logs the whole body in Base64 and then
			// rethrows.
			SRPLogger.log(1, "Bad SRP Packet Ver="+n2+" cmd="+n3+" data="+new String(Base64.encode(data)));
			throw e;
		}
	}

	protected void setCommand( byte commandId ) throws IOException
	{
		SRPcommand cmd = SRPcommand.create( commandId );

		setCommand( cmd );
	}

	public void setCommand( SRPcommand command )
	{
		this.command = command;
		// Links the command back to this packet; a null command throws NullPointerException here.
		this.command.setSRPpacket( this );
	}

	//////////////////////////////////////////////////////////////////////////
	// SETTERS
	//////////////////////////////////////////////////////////////////////////
	private void setDataLength( int dataLength )
	{
		this.dataLength = dataLength;
	}

	public void setDeviceIdentificationString( String deviceIdentificationString )
	{
		this.deviceIdentificationString = deviceIdentificationString;
	}

	public void setSendingTime( long sendingTime )
	{
		this.sendingTime = sendingTime;
	}

	public void setVersion( byte version )
	{
		this.version = version;
	}

	/**
	 * The field order must match readFromStream: version byte, command, 4-byte length, then the
	 * elements. Throws NullPointerException if no command is set.
	 */
	public void writeToStream( DataOutputStream ostream ) throws IOException
	{
		// Have the protocol byte
		ostream.write( getVersion() );

		// Have the command
		getCommand().writeToStream( ostream );

		// Have the data Lenght
		ostream.writeInt( getDataLength() );

		// Have the data elements
		SRPpacketDataElement pdet = null;
		Iterator iter = dataElements.iterator();
		while ( iter.hasNext() )
		{
			pdet = (SRPpacketDataElement) iter.next();
			pdet.writeToStream( ostream );
		}
		pdet = null;
		iter = null;
	}

	public void setUsePushBack( boolean use )
	{
		usePushBack = use;
	}

	public boolean getUsePushBack()
	{
		return usePushBack;
	}
}
