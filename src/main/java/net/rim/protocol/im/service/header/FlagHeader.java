package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Extension header with type code 16 that holds a one-bit flag and a flags value, read and written
 * as a whole.
 */
public class FlagHeader extends ExtensionHeader {

    /**
     * First possible flag bit value.
     */
    public static final short FLAG_ONE = 0x0001;
    
    /**
     * Second possible flag bit value.
     */
    public static final short FLAG_TWO = 0x0002;
    
    /**
     * Third possible flag bit value.
     */
    public static final short FLAG_THREE = 0x0003;
    
    /**
     * Fourth possible flag bit value.
     */
    public static final short FLAG_FOUR = 0x0004;
        
    /**
     * Number of bytes needed to store the flag part.
     */
    private static final short LENGTH_SIZE = 2;
    
    /**
     * Total number of bytes in an encoded flag part.
     */
    public static final int ENCODED_SIZE = 4;
    
    /**
     * Flag bit of the header.
     */
    private boolean flagSet;
    
    /**
     * Value of the flags.
     */
    private short flags;

    
    public short getTypeCode() {
        return 16;
    }
    
    protected short getMinimumLength() {
        return LENGTH_SIZE;
    }
    
    /**
     * Returns MORE before reading anything, so a short source leaves its bytes unconsumed.
     */
    protected ReadState readBody(MarkableByteSource source) {
        // Make sure we have enough data for the entire header part.
        if (source.remaining() < LENGTH_SIZE) 
            return ReadState.MORE;
            
        // Only the lowest bit of the first byte is kept. For example, 0x03 and 0x01 both give
        // true, and 0x02 gives false.
        flagSet = ((source.readUnsignedByte() & 1) == 1);
        flags = source.readUnsignedByte();

        return ReadState.COMPLETED;
    }

    /**
     * Returns MORE before writing anything, so the sink never holds a partial flag part.
     */
    protected WriteState writeBody(ByteSinkBuffer sink) {
        // Make sure we complete writing the entire header part at once.
        if (sink.remaining() < LENGTH_SIZE)
            return WriteState.MORE;
        sink.writeShort(flagSet?(short)1:(short)0);
        sink.writeShort(flags);
        return WriteState.COMPLETED;
    }

    /**
     * Sets the flags value.
     * @param newValue a <code>short</code> value for the flags
     */
    public void setFlags(short newValue) {
        // No range check is made on the value.
        flags = newValue;
    }
    
    /**
     * Sets the flag bit.
     * @param newValue the new flag value.
     */
    public void setFlagSet(boolean newValue) {
        flagSet = newValue;
    }
    
    /**
     * Returns the flags value.
     */
    public short getFlags() {
        return flags;
    }

    /**
     * Returns the flag bit.
     */
    public boolean isFlagSet() {
        return flagSet;
    }

}
