/*
 * Holds the header fields, payload and attribute list common to every packet and moves them to and
 * from byte streams. The constructors that take bytes or a stream call readFrom, which reads
 * getHeaderLength() payload bytes; writeTo emits the fixed header and footer, and subclasses
 * append the payload themselves. encodeAttributes turns the attribute list into the payload and
 * sets headerLength2 to its size. send checks that length with isValid before handing the packet
 * to the shared listener. Logging goes through the packet's own logAttribute, which log and send
 * reset before and after each record.
 */
package net.rim.ippp.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.messaging.codes.CodeMessage;
import net.rim.ippp.messaging.codes.ProtocolConstants2;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The DevicePacket class is the super class for all iPPP packets sent to or
 * from the handheld to the server. This class maintains several fields that
 * are common to all iPPP packets. The DevicePacket class are delegates for
 * IOStreams such that instances of this class can be easily read and written
 * to streams.
 */
public abstract class DevicePacket
	implements ProtocolConstants2
{
	/**
	 * Shared zero-length array that getData and setData store in place of null, so a payload read
	 * through those methods is never null.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];
	
	public String deviceId;

	/**
	 * Payload length in bytes as carried in the header; being a char it stays within 0 to 65535
	 * and writeTo sends it as two bytes, and isValid requires it to equal data.length.
	 */
	public char headerLength2;
	
	public char type;
	public int sequence;
	public byte[] footer;
	public byte[] data;
	public int number;
	/**
	 * CodeMessage entries in insertion order; encodeAttributes serializes them into data.
	 */
	public Vector attributes = new Vector();
	private boolean flagged;
	/**
	 * readFrom sets this to the number of payload bytes missing when the stream held fewer than
	 * the header promised.
	 */
	private int retryCount;
	
	/**
	 * Logging fields below
	 */	
	public PaneLogAttribute logAttribute = new PaneLogAttribute();
	
	private char priority;
	public String session;
	private String connectionId;

	public DevicePacket()
	{
	}
		

	/**
	 * Constructs a new DevicePacket by reading packet data from the given byte
	 * array.
	 */
	public DevicePacket( byte data[] )
		throws IOException
	{
		this();
		ByteArrayInputStream bin = new ByteArrayInputStream( data );
		// readFrom is an overridable call, so a subclass override runs here before the subclass
		// constructor body and its field initializers have run.
		readFrom( new DataInputStream( bin ) );
	}
	/**
	 * Constructs a new DevicePacket by reading packet data from the given input
	 * stream.
	 */
	public DevicePacket( DataInputStream in )
		throws IOException
	{
		this();
		readFrom( in );
	}

	/**
	 * Returns true if the given packet is a valid DevicePacket. This method
	 * cannot test every possible case where an invalid packet can be
	 * constructed and thus there may be cases where an invalid packet will
	 * return true.
	 */
	public boolean isValid()
	{
		// Valid when the payload length equals the header length, or when there is no payload and
		// the header length is zero; for example 12 bytes with a header length of 12 passes, and
		// 12 bytes with 10 fails.
		if(data != null && data.length == headerLength2)
			return true;
		if(data == null && headerLength2 == '\000')
			return true;
		return false;
	}
	
	/**
	 * Appends the event (the read-packet event when null), the device id when present, the opcode
	 * name with the numeric type, the header length and the sequence to the given attribute.
	 */
	public void fillLogAttribute(String event, PaneLogAttribute logAttribute, int extendedLen)
	{
        if(event == null)
        	logAttribute.append( LogKeys.eventKey, LogKeys.readPacket );
        else
        	logAttribute.append( LogKeys.eventKey, event );
        
        if(getDeviceId() != null)
        	logAttribute.append( LogKeys.devicePin, getDeviceId() );
        logAttribute.append( LogKeys.opcode, getOpcodeName() + " (" + (int)getType() + ")");
        logAttribute.append( LogKeys.sizeKey, (int)getHeaderLength() );
        logAttribute.append( LogKeys.statusKey, getSequence() );
        
        if(extendedLen > 0)
        	this.logAttribute.append("Real." + LogKeys.sizeKey,extendedLen);
	}
	public void log(String event, int extendedLen)
	{
		// Reset before and after, so entries left by an earlier log or send do not mix into this
		// record and the shared attribute is left empty.
		logAttribute.reset();
		fillLogAttribute(event, logAttribute, extendedLen);
		ProxyLog.log( 4, logAttribute);
		logAttribute.reset();
	}
	
	public abstract String getOpcodeName();
	
	public void recordStatistics()
	{
	    StatisticsLogger.increment("ImDeviceConnectionPacketCount");
	}
	
	/**
	 * An IOException from the checks or from the listener is not rethrown; the packet is logged as
	 * dropped together with the exception message, if there is one.
	 */
	public void send()
	{
		byte[] bytes = null;
		
		try
		{
			// The size limit applies to the payload only; a null payload skips this test.
			if(data != null && data.length > YahooSharedData.maxPacketBytes)
			{
	            String extraInfo = "; Oversized packet " + data.length;
				throw new IOException( ProxyLog.localize( "NUM_OF_BYTES_EXCEEDED" ) + extraInfo);
			}
			
            if(!isValid())
            {
            	String extraInfo;
            	if(data != null)
            		extraInfo = "; packet.header.length: " + (int)headerLength2 + "; data.length: " + data.length;
            	else
            		extraInfo = "; packet.header.length: " + (int)headerLength2 + "; data is null";
            	
				throw new IOException( ProxyLog.localize( "INVALID_YAHOO_PACKET" ) + extraInfo );
            }
			
			// Verbose mode logs the payload decoded with the platform default charset.
			if(YahooSharedData.isVerbose() && data != null && data.length > 0)
			{
				logAttribute.reset();
				logAttribute.append( LogKeys.logPacket, new String(data,0, data.length) );
				ProxyLog.log( 4, logAttribute);
			}
			
	        YahooSharedData.getListener().send(this);
	        // The counter rises only after the listener has taken the packet without throwing.
	        StatisticsLogger.increment("ImDeviceConnectionPacketCount");
		}
        catch( IOException exp )
        {
			logAttribute.reset();
			this.fillLogAttribute(LogKeys.dropped,logAttribute, 0);
	        if (exp.getMessage() != null)
	        	logAttribute.append(LogKeys.errorMsg, exp.getMessage());
			ProxyLog.log( 4, logAttribute);
			logAttribute.reset();
        }
	}
	/**
	 * Reads the packet payload from the given data input stream.
	 */
	public void readFrom( DataInputStream in )
		throws IOException
	{
		// The header length must be set before this runs; a zero length returns at once and leaves
		// data unchanged.
		int payloadLen = getHeaderLength();

		if(payloadLen == 0)
			return; // this is valid for iPPP!!!
		
		// available() is the count readable without blocking; with the byte-array constructor that
		// is the whole remainder of the array.
		int avail = in.available();	//quick test for when there's more data available than is sent or vice versa.
		
	    // More bytes than promised: only payloadLen bytes are read, the rest stay in the stream,
	    // and the event logs avail + 20 as the real size; for example a length of 10 with 30
	    // available logs 50.
	    if(payloadLen < avail)
	    {
	    	byte[] bytes = new byte[payloadLen];
	    	in.read(bytes);
	    	setData(bytes);
	    	int extendedLen = avail + 20;
	    	log(LogKeys.extendedPacket,extendedLen);
	    }
	    else if(payloadLen > avail)
	    {
	    	byte[] bytes = new byte[avail];
	    	in.read(bytes);
	    	setData(bytes);
            log(LogKeys.truncatedPacket,avail + 20);
            setRetryCount(payloadLen - avail);
	    }
	    else
	    {
	    	// read normally
	    	byte[] bytes = new byte[payloadLen];
	    	in.read(bytes);
	    	setData(bytes);
	    }
		
	}
	
	/**
	 * Goes through writeTo, so a subclass whose writeTo also writes the payload gets the payload
	 * in these bytes too.
	 */
	public byte[] toBytes()
		throws IOException
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		writeTo( new DataOutputStream( byteOut ) );
		byteOut.flush();
		return byteOut.toByteArray();
	}
		
	
	/**
	 * Writes the packet header to the output stream.
	 */
	public void writeTo( DataOutputStream out )
		throws IOException
	{
	    // Header order is magic bytes, protocol version, a zero char, payload length, type,
	    // sequence, then the four-byte footer; each char is written as two big-endian bytes and
	    // the int as four.
	    out.write(magicBytes);
	    out.writeChar(YahooSharedData.protocolVersion);
	    out.writeChar(0);
	    out.writeChar(headerLength2);
	    out.writeChar(type);
	    out.writeInt(sequence);
	    
		// A missing footer is replaced by four zero bytes, and that array stays on the packet.
		if( footer == null )
			footer = new byte[ ]{ ( byte )0x00, ( byte )0x00, ( byte )0x00, ( byte )0x00 };
		out.write( footer );
	}
	
	public byte[] getData()
	{
	    // Swaps a null payload for the shared empty array so callers can always read .length.
	    if(data == null)
	    	data = EMPTY_BYTES;
	    
		return data;
	}	

	public void setData(byte[] data)
	{
	    if(data == null)
	    	data = EMPTY_BYTES;
	    
		this.data = data;
	}	
	
	/** Returns the type field. This value is encoded as 2 bytes in big endian
	 * byte order.
	 */
	public char getType()
	{
		return type;
	}

	/**
	 * Returns the 4 byte footer.
	 */
	public byte[] getFooter()
	{
		return footer;
	}
	
	public int getSequence()
	{
		return sequence;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}
	
	/**
	 * Sets the 4 byte footer.
	 */
	public void setFooter(byte footer[])
	{
		this.footer = footer;
	}
	/**
	 * Sets the type field. This value is encoded as 2 bytes in big endian
	 * byte order.
	 */
	public void setType( char type )
	{
		this.type = type;
	}
	public String getDeviceId()
	{
		return deviceId;
	}
	
	public void setDeviceId( String deviceId )
	{
		this.deviceId = deviceId;
	}
	
	public void setNumber(int number)
	{
		this.number = number;
	}
	
	public int getNumber()
	{
		return this.number;
	}
	
	public char getHeaderLength()
	{
		return this.headerLength2;
	}
	
	public void setHeaderLength(char length)
	{
		this.headerLength2 = length;
	}
	
	/**
	 * Builds the payload as code, separator, message, separator for each attribute in list order;
	 * for example code 7 with message "hi" gives "7", separator, "hi", separator. An empty list
	 * returns without touching data or the header length.
	 */
	public void encodeAttributes()
	throws IOException
	{
		CodeMessage codeMessage;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		String message = null;
		
		if( attributes.isEmpty() )
			return;
		for( int loop = 0; loop < attributes.size(); loop++ )
		{
			codeMessage = ( CodeMessage )attributes.elementAt( loop );
			// The code is written as decimal text in the default charset, not as a binary number.
			byteOut.write(Integer.toString(codeMessage.code).getBytes());
			byteOut.write(separatorBytes);
			
			try
			{
				// Messages are encoded as UTF-8; the platform default is used only if UTF-8 is
				// reported unsupported.
				byte[] bytes = codeMessage.message.getBytes( "UTF-8" );
				byteOut.write( bytes );
			}
			catch (UnsupportedEncodingException exp)
			{
				byte[] bytes = codeMessage.message.getBytes(); // Use default
				byteOut.write( bytes );
			}
			
			byteOut.write(separatorBytes);
		}
		this.setData( byteOut.toByteArray() );
		// A char holds at most 65535, so the length recorded here equals the payload size only for
		// payloads up to that size.
		this.setHeaderLength( ( char )byteOut.size() );
		byteOut.close();
	}

	public void setAttributes(Vector attributes)
	{
		this.attributes = attributes;
	}

	public Vector getAttributes()
	{
		return attributes;
	}

	/**
	 * Returns the message of the first attribute with this code, or null when none matches.
	 */
	public String getAttribute(int code)
	{
	    int index = indexOfAttribute(code);
	    if(index < 0)
	    	return null;
	    
	    CodeMessage codeMessage = (CodeMessage)attributes.elementAt(index);
	    return codeMessage.message;
	}
	
	/**
	 * Linear scan that returns the first index whose code matches, or -1.
	 */
	public int indexOfAttribute(int code)
	{
		int limit = attributes.size();
		CodeMessage codeMessage = null;
		for(int loop = 0; loop < limit; loop++)
		{
		    codeMessage = (CodeMessage)attributes.elementAt(loop);
		    if(codeMessage.code == code)
		    	return loop;
		}
		return -1;
	}

	
	/**
	 * An existing entry is replaced in place and keeps its position; otherwise the new entry is
	 * appended, so this method never adds a second entry for the same code.
	 */
	public void setAttribute(int code, String message)
	{
	    int index = indexOfAttribute(code);
	    if(index < 0)
	    {
	    	attributes.addElement(new CodeMessage(code,message));
	    	return;
	    }
	    
	    attributes.setElementAt(new CodeMessage(code,message), index);
	}
	
	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
    }
    
	public boolean isFlagged()
	{
		return flagged;
	}
	
	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}
	
	public int getRetryCount()
	{
		return retryCount;
	}
	
	public void setPriority(char priority)
	{
		this.priority = priority;
	}
	
	public char getPriority()
	{
		return priority;
	}
	
	public String getSession()
	{
		return session;
	}
	
	public void setSession(String session)
	{
		this.session = session;
	}
	
	public String getConnectionId()
	{
		return connectionId;
	}

	public void setConnectionId(String connectionId)
	{
		this.connectionId = connectionId;
	}
	
}
