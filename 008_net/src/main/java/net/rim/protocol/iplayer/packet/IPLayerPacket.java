/*
 * Abstract base for IP layer packets. It holds the header fields (version, connection id, sequence
 * number, tag), a payload that is never handed out as null, the device identifier, and a
 * flow-control deadline. Subclasses supply readFromStream and execute. They extend writeToStream,
 * whose base form writes only the fixed 11-byte header. The flow-control timeout is kept as an
 * absolute deadline in epoch milliseconds, paired with the startTime it was measured from, and
 * clamped between configured minimum and maximum spans. copy transfers header, payload and
 * deadline from one packet to another.
 */
package net.rim.protocol.iplayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.impl.service.core.lowerlayer.logging.ResourceKeys;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class IPLayerPacket
{
    /**
     * Shared zero-length array substituted for a null payload, so getData callers never need a
     * null check.
     */
    private static final byte[] EMPTY_DATA = new byte[0];

    private int connectionId;
    private byte[] data;

    private String deviceIdentificationString;

    private String lowerLayerId; // keeps track of where this connection came from

    private int id;

    //Flow Control Timeout in milliseconds
    private long maxFlowControlTimeout;
    private long minFlowControlTimeout;
    //The time at which the flow control timeout was set
    private long startTime;

    /**
     * Deadline in epoch milliseconds. The relative timeout is always derived as this minus
     * startTime.
     */
    private long absoluteFlowControlTimeout;

    private int sequenceNumber;
    private int tag;
    private String tagName;
    private byte version;
    private boolean priority; //indicates if this is a high priority operation
    private boolean usePushBack;

    public String getLowerLayerId()
    {
        return lowerLayerId;
    }

    public void setLowerLayerId( String lowerLayerId )
    {
        this.lowerLayerId = lowerLayerId;
    }

    public IPLayerPacket()
    {
        // The min and max spans must be loaded before setFlowControlTimeout runs, because
        // checkBounds clamps against them.
        minFlowControlTimeout = RimPublicProperties.getInstance().getLongProperty( "IPPP.queue.flowcontrol.timeout.min", 60000 );
        maxFlowControlTimeout = RimPublicProperties.getInstance().getLongProperty( "IPPP.queue.flowcontrol.timeout.max", 86400000 );
        // The property is in milliseconds but setFlowControlTimeout takes seconds. For example,
        // 600000 becomes 600, which sets a deadline 600000 ms after now, already inside the 60000
        // to 86400000 bounds.
        setFlowControlTimeout( RimPublicProperties.getInstance().getLongProperty( "IPPP.queue.flowcontrol.timeout", 600000 ) / 1000 );
    }

    /**
     * @param packetBytes
     */
    public IPLayerPacket( byte[] packetBytes ) throws IOException
    {
        // Wraps the bytes so parsing goes through the same stream constructor.
        this( new DataInputStream( new ByteArrayInputStream( packetBytes ) ) );
    }

    /**
     * @param dis
     * @throws IOException
     */
    public IPLayerPacket( DataInputStream dis ) throws IOException
    {
        // Parsing is left entirely to the subclass's readFromStream. This constructor does not
        // read the flow-control properties.
        readFromStream( dis );
    }

    public void appendLogAttributes( PaneLogAttribute log )
    {
        log.addAttribute( ResourceKeys.tagKey, getID() );
        String deviceIdentificationString = getDeviceIdentificationString();
        // The device id is resolved through DeviceMappingCache so that logs show the PIN and user
        // id where they are known.
        if( deviceIdentificationString != null && deviceIdentificationString.length() > 0 )
        {
            DeviceMappingCache dmc = DeviceMappingCache.getInstance();
            String pin = dmc.lookupPin( deviceIdentificationString, false );
	    	if( pin != null && pin.length() > 0 )
	    		log.addAttribute( ResourceKeys.devicePinKey, pin );
	    	String userId = dmc.lookupUserId( deviceIdentificationString, false );
	    	if( userId != null && userId.length() > 0 )
	    		log.addAttribute( ResourceKeys.userIdKey, userId );
	    	// The raw device id is logged as the PIN only when both lookups return null.
	    	// Empty-string results add nothing.
	    	if( pin == null && userId == null && deviceIdentificationString != null )
	    		log.addAttribute( ResourceKeys.devicePinKey, deviceIdentificationString );
        }
        log.addAttribute( ResourceKeys.versionKey, getVersion() );
        log.addAttribute( ResourceKeys.connectionIdKey, getConnectionId() );
        log.addAttribute( ResourceKeys.sequenceKey, getSequenceNumber() );
        log.addAttribute( ResourceKeys.typeKey, getTagName() );
    }

    /**
     * the method should perform whatever what is requested by the packet
     */
    public abstract void execute();

    /**
     * @return int
     */
    public int getConnectionId()
    {
        return connectionId;
    }

    /**
     * @return byte[]
     */
    public byte[] getData()
    {
        // Replaces a null payload lazily, so a packet built without data still reports a length of
        // 0.
        if( data == null )
        {
            data = EMPTY_DATA;
        }
        return data;
    }

    /**
     * @return String
     */
    public String getDeviceIdentificationString()
    {
        return deviceIdentificationString;
    }

    /**
     * @return int
     */
    public int getID()
    {
        return id;
    }
    /**
     * @return int
     */
    public int getSequenceNumber()
    {
        return sequenceNumber;
    }
    /**
     * @return int
     */
    public int getTag()
    {
        return tag;
    }
    /**
     * @return String
     */
    public String getTagName()
    {
        return tagName;
    }
    /**
     * @return byte
     */
    public byte getVersion()
    {
        return version;
    }

    /**
     * @param dis
     */
    public abstract void readFromStream( DataInputStream dis ) throws IOException;

    /**
     * copy the given packet into this one
     * 
     * @param packet
     */
    public void copy( IPLayerPacket packet )
    {
        // Copies field by field through the setters. The payload array reference is shared rather
        // than duplicated, and priority and lowerLayerId are not transferred.
        setVersion( packet.getVersion() );
        setTag( packet.getTag() );
        setTagName( packet.getTagName() );
        setConnectionId( packet.getConnectionId() );
        setSequenceNumber( packet.getSequenceNumber() );
        // Converts the source's remaining time in whole seconds back into a deadline from now. A
        // span under one second yields 0, which leaves the deadline unchanged.
        setFlowControlTimeout( packet.getFlowControlTimeout() );
        // This then overrides the previous step with the source's exact absolute deadline, without
        // clamping. startTime becomes now, so the relative timeout shrinks by however long the
        // source has existed.
        setAbsoluteFlowControlTimeout( packet.getAbsoluteFlowControlTimeout(), false );
        setData( packet.getData() );
        setDeviceIdentificationString( packet.getDeviceIdentificationString() );
        setID( packet.getID() );
        setUsePushBack(packet.getUsePushBack());
    }

    /**
     * @param i
     */
    public void setConnectionId( int i )
    {
        connectionId = i;
    }
    /**
     * @param bs
     */
    public void setData( byte[] bs )
    {
        // Stores the caller's array itself; null is turned into the shared empty array.
        data = (bs == null ? EMPTY_DATA : bs);
    }

    /**
     * @param string
     */
    public void setDeviceIdentificationString( String string )
    {
        deviceIdentificationString = string;
    }
    /**
     * @param id The id to set.
     */
    public void setID( int id )
    {
        this.id = id;
    }

    /**
     * @param b
     */
    public void setSequenceNumber( int b )
    {
        sequenceNumber = b;
    }
    /**
     * @param b
     */
    public void setTag( int b )
    {
        tag = b;
    }
    /**
     * @param string
     */
    public void setTagName( String string )
    {
        tagName = string;
    }
    /**
     * @param b
     */
    public void setVersion( byte b )
    {
        version = b;
    }
    /**
     * @return byte[]
     */
    public byte[] toByteArray() throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( bos );
        writeToStream( dos );
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * @param dos
     * @throws IOException
     */
    public void writeToStream( DataOutputStream dos ) throws IOException
    {
        // Header layout: version (1 byte), connection id (4), sequence (1), tag (1), then 4 zero
        // bytes, 11 bytes in all.
        dos.write( getVersion() );
        dos.writeInt( getConnectionId() );
        // Only the low 8 bits are written. For example, a sequence of 300 goes out as 44, and a
        // tag of 128 as 0x80.
        dos.writeByte( getSequenceNumber() );
        dos.writeByte( getTag() );
        // Two bytes from the short plus the two single zero bytes below pad the header.
        dos.writeShort( 0 );
        dos.write( 0 );
        dos.write( 0 );
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getFlowControlTimeout()
    {
        // Integer division truncates, so a remaining 1500 ms reports as 1 second.
        return ( absoluteFlowControlTimeout - startTime) / 1000;
    }

    public long getFlowControlTimeoutMillis()
    {
        return absoluteFlowControlTimeout - startTime;
    }

    /**
     * Takes seconds. Zero keeps the current deadline, and any other value restarts the clock from
     * now. Negative or small values are raised to the minimum: 30 s with a 60000 ms minimum ends
     * up as startTime plus 60000.
     */
    public void setFlowControlTimeout( long timeout )
    {
        //0 is "no change"
        if( timeout == 0 )
            {
                return;
            }
        
        startTime = System.currentTimeMillis();
        absoluteFlowControlTimeout = startTime + timeout * 1000;
        
        checkBounds();
    }

    /**
     *  Returns the flow control timeout as it was calculated
     *  ie. NOT relative
     * */
    public long getAbsoluteFlowControlTimeout()
    {
        return absoluteFlowControlTimeout;
    }

    public void setAbsoluteFlowControlTimeout( long timeout , boolean checkBounds )
    {
        //0 is "no change"
        if( timeout == 0 )
            {
                return;
            }

        // Resetting startTime means later relative reads measure from now, not from when the
        // deadline was first computed.
        startTime = System.currentTimeMillis();
        absoluteFlowControlTimeout = timeout;
        
        // Without bounds checking, a deadline already in the past is kept, and
        // getFlowControlTimeout then returns a negative value.
        if( checkBounds ) { checkBounds(); }
    }

    // Ensure that the flowControlTimeout is within the
    // max and min allowed values.
    private void checkBounds()
    {
        // The maximum is tested first. Only a deadline not above it is then raised to the minimum
        // if too early.
        long maxValue = startTime + maxFlowControlTimeout;
        if( absoluteFlowControlTimeout > maxValue )
            {
                absoluteFlowControlTimeout = maxValue;
            }
        else
            {
                long minValue = startTime + minFlowControlTimeout;
                if( absoluteFlowControlTimeout < minValue )
                    {
                        absoluteFlowControlTimeout = minValue;
                    }
            }
    }

    public void setPriority(boolean value)
    {
        priority = value;
    }

    public boolean isPriority()
    {
        return priority;
    }

    public void setUsePushBack(boolean value)
    {
      usePushBack = value;
    }
    
    public boolean getUsePushBack()
    {
      return usePushBack;
    }
}
