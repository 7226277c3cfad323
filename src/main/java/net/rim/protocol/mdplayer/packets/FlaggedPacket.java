package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet carrying a reference id, flags and sequence numbers in its header.
 */
public abstract class FlaggedPacket extends Packet implements Addressable 
{
    private boolean moreFlag;
    private byte sequenceNumber;
    private byte lastSequenceNumber;
    private byte referenceId;
    private boolean ackRequired;
    private Datagram routingEntry;
    
    /** One byte each for reference id, sequence number and last sequence number. */
    private int headerLength = 1 + 2 * ( Byte.SIZE / 8); 
    private byte[] payload;

    private boolean dropped;
    
    
    /**
     * Retrieve the flagged packet header length.
     * @see Packet#getHeaderLength()
     */
    @Override
    public int getHeaderLength()
    {
        // Fixed at three bytes whatever the payload size.
        return headerLength;
    }

    /**
     * Returns the 7-bit last sequence number.
     * @return 7-bit sequence number.
     */    
    public byte getLastSequenceNumber() 
    {
        return lastSequenceNumber;
    }

    /**
     * Returns the datagram assigned to this packet.
     * @return Datagram assigned to this packet.
     */
    @Override
    public Datagram getRoutingEntry()
    {
        return routingEntry;
    }

    /**
     * Retrieves the packet payload.
     * @return The payload.
     */
    public byte[] getPayload()
    {
        // The stored array itself is returned, so changes the caller makes to it change the
        // packet's payload.
        return payload;
    }

    /**
     * Returns the 8-bit reference id value.
     * @see Addressable#getReferenceId()
     */
    @Override
    public byte getReferenceId()
    {
        return referenceId;
    }

    /**
     * Returns the 7-bit sequence number.
     * @return 7-bit sequence number.
     */    
    public byte getSequenceNumber()
    {
        return sequenceNumber;
    }

    /**
     * @see Addressable#isDropped()
     */
    @Override
    public boolean isDropped()
    {
        return dropped;
    }

    /**
     * Returns whether the receiver has to acknowledge this packet.
     * @return True if an acknowledgement is required.
     */
    public boolean isAckRequired() 
    {
        return ackRequired;
    }

    /**
     * Returns the status of the M:More flag.
     * @return The status.
     */
    public boolean isMoreFlag() 
    {
        return moreFlag;
    }

    /**
     * @see Addressable#setDropped(boolean)
     */
    @Override
    public void setDropped(boolean dropped)
    {
        this.dropped = dropped;
    }

    /**
     * Sets whether the receiver has to acknowledge this packet.
     * @param ackRequired The flag.
     */
    public void setAckRequired(boolean ackRequired) 
    {
        this.ackRequired = ackRequired;
    }

    /**
     * Sets the 7-bit last sequence number.
     * @param lastSequenceNumber 7-bit sequence number.
     */    
    public void setLastSequenceNumber(byte lastSequenceNumber) 
    {
        this.lastSequenceNumber = lastSequenceNumber;
    }

    /**
     * Assigns a datagram to this packet.
     * @param routingEntry Routing entry to be assigned.
     */
    @Override
    public void setRoutingEntry(Datagram routingEntry)
    {
        this.routingEntry = routingEntry;
    }

    /**
     * Sets the status of the M:More flag. 
     * @param moreFlag The status.
     */
    public void setMoreFlag(boolean moreFlag) 
    {
        this.moreFlag = moreFlag;
    }

    /**
     * Sets the packet payload to a copy of the given bytes.
     * @param payload The payload.
     */
    public void setPayload(byte[] payload)
    {
        // Copying keeps later changes to the caller's array out of the packet; a null argument
        // throws NullPointerException.
        this.payload = new byte[ payload.length ];
        System.arraycopy( payload, 0, this.payload, 0, payload.length);        
    }

    
    /**
     * Reads this packet from the input stream.
     * 
     * @param inputStream The data stream from which to read in the packet.
     * @throws IOException Occurs when an IO error occurs.
     */
    public void readFrom(InputStream inputStream ) throws IOException 
    {
        // Delegates to the subclass's readFromStream, which decides how many bytes are consumed.
        readFromStream( inputStream );   
    }
        
    
    /**
     * Sets a 8-bit reference id value.
     * @see Addressable#setReferenceId(byte)
     */
    @Override
    public void setReferenceId(byte referenceId)
    {
        this.referenceId = referenceId;
    }

    
    /**
     * Sets the 7-bit sequence number.
     * @param sequenceNumber 7-bit sequence number.
     */    
    public void setSequenceNumber(byte sequenceNumber) 
    {
        this.sequenceNumber = sequenceNumber;
    }
    
    
    /**
     * For flagged packets this method sets the status flag bits and sequence numbers
     * before writing the packet header out to the specified output stream.
     * @see Packet#writeToStream(OutputStream)
     */
    @Override
    public void writeToStream(OutputStream outputStream) throws IOException 
    {
        // Masking with 0xFF turns the signed byte into 0 to 255 before the flag bit is applied.
        int headerByte = getReferenceId() & 0xFF; 
        
        // The top bit carries the more flag and replaces bit 7 of the reference id: id 0x05 with
        // the flag set is written as 0x85, and id 0x85 without it as 0x05.
        headerByte = isMoreFlag() ? headerByte | 0x80 : headerByte & 0x7F;        
        outputStream.write( headerByte );

        // Now get the sequence number
        headerByte = getSequenceNumber() & 0xFF;
        // The ack-required flag takes the top bit of the second byte, so sequence number 0x12 with
        // an ack request goes out as 0x92.
        headerByte = isAckRequired() ? headerByte | 0x80 : headerByte & 0x7F;
        outputStream.write( headerByte );

        headerByte = getLastSequenceNumber() & 0xFF;
        // The last sequence number always goes out with its top bit cleared, limiting it to 0 to
        // 127.
        headerByte = headerByte & 0x7F;
        outputStream.write( headerByte );   
    }
}
