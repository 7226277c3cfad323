package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * This class represents the timed extension header.
 */
public class TimedHeader 
extends ExtensionHeader
{
    /** The short value <code>10</code> */
    private static final short HEADER_LENGTH = 10;
    /** The total length of this header including the preamble. */
    public static final int TOTAL_LENGTH = 12; 
    
    /** The short value <code>2</code> */
    private static final short TAG_LENGTH = 2;
    
    /** The short value <code>0</code> */
    private static final short PADDING_VALUE = 0;
    
    private long timestamp;
    private int count;
    private short flags;
    
    /**
     * Used for reading.
     */
    TimedHeader()
    {
    }
    
    /**
     * Used for writing.
     */
    public TimedHeader(long timestamp, int count, short flags)
    {
        this.timestamp = timestamp;
        this.count = count;
        this.flags = flags;
    }
    
    /**
     * @return Returns the timestamp.
     */
    public long getTimestamp()
    {
        return timestamp;
    }
    
    /**
     * @return Returns the count.
     */
    public int getCount()
    {
        return count;
    }
    
    /**
     * @return Returns the flags.
     */
    public short getFlags()
    {
        return flags;
    }
    
    @Override
    public short getTypeCode()
    {
        return TYPE_CODE_4;
    }
    
    @Override
    protected short getMinimumLength()
    {
        // 10 body bytes + 2 preamble bytes = 12 = TOTAL_LENGTH, a multiple of four, so getLength
        // adds no suffix padding.
        return HEADER_LENGTH;
    }

    @Override
    protected ReadState readBody(MarkableByteSource input)
    {
        // Body layout: two padding bytes, four timestamp bytes, two count bytes, one flags byte
        // and one trailing byte. Nothing is consumed until all ten are present.
        if (input.remaining() < HEADER_LENGTH) {
            return ReadState.MORE;
        }

        // Read the padding.
        input.readUnsignedShort();
        
        // Ranges after reading: timestamp 0..4294967295, count 0..65535, flags 0..255.
        timestamp = input.readUnsignedInt();
        count = input.readUnsignedShort();
        flags = input.readUnsignedByte();
        // Trailing alignment byte, ignored when reading.
        input.readUnsignedByte();
        
        return ReadState.COMPLETED;
    }
    
    @Override
    protected WriteState writeBody(ByteSinkBuffer output)
    {
        if (output.remaining() < HEADER_LENGTH) {
            return WriteState.MORE;
        }
        
        // Any result other than COMPLETED is passed straight back, and the later fields are not
        // written.
        WriteState state = writePadding(TAG_LENGTH, output);
        if (state != WriteState.COMPLETED) {
            return state;
        }
        
        output.writeLong(timestamp);
        output.writeInt(count);
        output.writeShort(flags);
        // Trailing alignment byte.
        output.writeShort(PADDING_VALUE);
        
        return WriteState.COMPLETED;
    }
}
