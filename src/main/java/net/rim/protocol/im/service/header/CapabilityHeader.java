package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * This class is responsible for
 * the representation and parsing of the
 * Capability header which is used
 * to communicate the client capabilities.
 */
public class CapabilityHeader extends ExtensionHeader
{
    /**
     * The FLAG_ONE constant.
     */
    public static final int FLAG_ONE = 1;
    /**
     * The FLAG_TWO constant.
     */
    public static final int FLAG_TWO = 2;
    /**
     * The FLAG_FOUR constant.
     */
    public static final int FLAG_FOUR = 4;
    /**
     * The FLAG_EIGHT constant.
     */
    public static final int FLAG_EIGHT = 8;
    
    /** The short value <code>6</code> */
    private static final short FIXED_LENGTH = 6;
    
    /** The length of the leading padding, <code>2</code> */
    private static final short PAD_LENGTH = 2;
    
    /** The capability TLV tag, <code>8</code> */
    private static final short CAPABILITY_TAG = 8;
    
    /** The capability TLV length, <code>2</code> */
    private static final short CAPABILITY_LENGTH = 2;
    
    /**
     * The flags.
     */
    private int capability;
    
    /**
     * Returns the minimum length of the 
     * data portion of this header, not 
     * counting other parts such as the 
     * 2-byte preamble and padding.
     */
    @Override
    protected short getMinimumLength()
    {
        // With a body of 6 bytes, getLength adds no suffix padding. 6 + 2 preamble bytes = 8,
        // already a multiple of four.
        return FIXED_LENGTH;
    }

    /**
     * Returns the <code>ExtensionHeader</code> type code of this header.
     * @return short
     */
    @Override
    public short getTypeCode()
    {
        return TYPE_CODE_8;
    }

    /**
     * Reads the padding, the capability tag/length pair and the
     * capability flags. Returns <code>ReadState.MORE</code> if not
     * enough data is available.
     */
    @Override
    protected ReadState readBody(MarkableByteSource input)
    {
        // The six bytes are two padding bytes, one tag byte, one length byte and two flag bytes.
        // Nothing is consumed until all six are available, so a MORE return leaves the source
        // where it was.
        if (input.remaining() < FIXED_LENGTH) {
            return ReadState.MORE;
        }

        // Read the padding.
        input.readUnsignedShort();
        
        // Read the tag/length.
        short tag = input.readUnsignedByte();
        short length = input.readUnsignedByte();
        
        // A tag or length other than 8 and 2 is only logged, not thrown. The flag bytes are then
        // left unread and capability keeps its previous value, which is zero on a new instance.
        if (tag != CAPABILITY_TAG || length != CAPABILITY_LENGTH) {
            logInvalidTagAndLength("Capability", tag, length);
        } else {
            // Read as unsigned, so the stored flags lie in 0..65535.
            capability = input.readUnsignedShort();
        }
        
        return ReadState.COMPLETED;
    }

    /**
     * Writes the padding, the capability tag/length pair and the
     * capability flags. Returns <code>WriteState.MORE</code> if not
     * enough space is available.
     */
    @Override
    protected WriteState writeBody(ByteSinkBuffer output)
    {
        // Checks room for the whole body before writing anything, so a MORE return writes nothing.
        if (output.remaining() < FIXED_LENGTH) {
            return WriteState.MORE;
        }
        
        writePadding(PAD_LENGTH, output);
        output.writeShort(CAPABILITY_TAG);
        output.writeShort(CAPABILITY_LENGTH);
        output.writeInt(capability);

        return WriteState.COMPLETED;
    }
    
    /**
     * Sets the capabilities.
     * @param flags The flags to set.
     */
    public void setCapability(int flags)
    {
        // Stored as given; FLAG_ONE, FLAG_TWO, FLAG_FOUR and FLAG_EIGHT are distinct bits and can
        // be combined with OR.
        this.capability = flags;
    }
    
    /**
     * Returns the capabilities.
     * @return the flags
     */
    public int getCapability()
    {
        return capability;
    }
    
}
