package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.StreamReadable;
import net.rim.protocol.im.service.message.StreamWritable;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Base class representing a <code>TlvField</code> in an <code>ExtensionHeader</code>.
 */
class TlvField
    implements StreamReadable,
               StreamWritable
{
    /** The preamble length. */
    private static final int PREAMBLE_LENGTH = 2;
    
    /** The initial reading state, out of the possible values of the
     * <code>PreambleValueState</code> enum, for a new class. */
    private static final PreambleValueState INITIAL_STATE = PreambleValueState.PREAMBLE;
    
    /** The tag of the <code>TlvField</code>. */
    private short tag;

    /** The value of the <code>TlvField</code>. */
    private byte[] value;
    
    /** The reading state. */
    private PreambleValueState state = INITIAL_STATE;

    /**
     * Default constructor
     */
    public TlvField()
    {
        // Do nothing
    }
    
    /**
     * Creates a <code>TlvField</code> with the given tag.
     */
    public TlvField(short tag)
    {
        // The tag is used when writing; reading replaces it with the tag found in the input.
        this.tag = tag;
    }
    
    
    @Override
    public ReadState read(MarkableByteSource input)
    {
        if(state == PreambleValueState.DONE)
        {
            return ReadState.COMPLETED;
        }
        
        // The preamble is one tag byte and one length byte, so a value read here is 0..255 bytes
        // long.
        if(state == PreambleValueState.PREAMBLE)
        {
            // Not enough data available.
            if(input.remaining() < PREAMBLE_LENGTH) return ReadState.MORE;
           
            // Read the tag...
            tag = input.readUnsignedByte();
            
            // Create the data
            value = new byte[input.readUnsignedByte()];
           
            // The value array is allocated from the length byte before the value bytes arrive,
            // replacing any earlier value. The VALUE state then prevents the preamble being read
            // twice across MORE returns.
            state = PreambleValueState.VALUE;
        }
     
        if(state == PreambleValueState.VALUE)
        {
            // Not enough data available.
            if(input.remaining() < value.length) return ReadState.MORE;
           
            input.getBytes(value);
           
            state = PreambleValueState.DONE;
            return ReadState.COMPLETED;
        }

        // The stateful reader should never get here.
        throw new IllegalStateException("Unknown read state for a TLV field: " + state.name());

    }

    @Override
    public WriteState write(ByteSinkBuffer output)
    {
        if(state == PreambleValueState.DONE)
        {
            return WriteState.COMPLETED;
        }
        
        // Room is checked for preamble and value together, so the field is written whole or not at
        // all. value must be non-null.
        if(state == PreambleValueState.PREAMBLE)
        {
            // Not enough space available.
            if(output.remaining() < (PREAMBLE_LENGTH + value.length)) {
                return WriteState.MORE;
            }
               
            output.writeShort(tag);
            output.writeShort((byte)value.length);
            output.write(value);
           
            state = PreambleValueState.DONE;
            return WriteState.COMPLETED;
        }
       
        // The stateful writer should never get here.
        throw new IllegalStateException("Unknown write state for a TLV field: " + 
               state.name());
    }
    
    /**
     * Returns the tag of this <code>TlvField</code>.
     * @return the tag of this <code>TlvField</code>
     */
    public short getTag()
    {
        return tag;
    }
    
    /**
     * Returns the length of the value, plus the preamble if requested.
     */
    public short getLength(boolean includeHeader)
    {
        // value must be set, by setValue or a read, before this is called. Example: a 6-byte value
        // gives 6, or 8 with the preamble.
        short length = (short)value.length;
        if(includeHeader) length += PREAMBLE_LENGTH;
        
        return length;
    }
    
    /**
     * Returns the value.
     * @return the value
     */
    public byte[] getValue()
    {
        return this.value;
    }
    
    /**
     * Sets the value.
     */
    public void setValue(byte[] value)
    {   
        // Stores the array itself, so later changes by the caller affect what is written.
        this.value = value;
    }
    
    /**
     * Resets this <code>TlvField</code> to its initial state.
     */
    public void reset()
    {
        // Only the state is rewound; tag and value are kept. A write after reset sends the same
        // value again, and a read replaces both.
        state = INITIAL_STATE;
    }

}
