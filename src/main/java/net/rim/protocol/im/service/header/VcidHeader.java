package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * This class is responsible for the 
 * representation and parsing of the 
 * virtual connection id (VCID) 
 * extension header.
 */

public class VcidHeader extends ExtensionHeader
{
    /**
     * Two leading padding bytes come before the VCID TLV in the body.
     */
    private static final short PREAMBLE_LENGTH2 = 2;
    /** The VCID TLV tag, <code>5</code> */
    private static final short VCID_TAG = 5;
    
    /** The initial reading state, out of the possible values of the
     * <code>VcidState</code> enum, for a new class. */
    private static final VcidState INITIAL_STATE2 = VcidState.PADDING;
    
    /** The virtual connection id */
    private TlvField vcid;

    /** The reading state. */
    private VcidState state2 = INITIAL_STATE2;
    
    /** Default constructor */
    public VcidHeader()
    {
        // VCID Header
        vcid = new TlvField(VCID_TAG);
    }
    
    @Override
    protected short getMinimumLength()
    {
        // Minimum = 2 padding bytes + 2 TLV preamble bytes + value length. Example: a 6-byte VCID
        // gives 10, (10 + 2) % 4 = 0, no suffix padding; a 5-byte VCID gives 9 and 3 padding
        // bytes. The value must be set before this is called. On reading, readBody sets it before
        // readSuffixPadding asks for this length.
        return (short)(PREAMBLE_LENGTH2 + vcid.getLength(true));
    }

    @Override
    public short getTypeCode()
    {
        return TYPE_CODE_2; 
    }

    @Override
    protected ReadState readBody(MarkableByteSource input)
    {
        if (state2 == VcidState.DONE) { 
            return ReadState.COMPLETED;
        }
        
        // state2 moves past PADDING before the TLV is read, so a MORE return from the TLV resumes
        // at the VCID without rereading the padding.
        if (state2 == VcidState.PADDING) {
            // Read padding
            input.readUnsignedShort();
            
            state2 = VcidState.VCID;
        }
        
        if (state2 == VcidState.VCID) {
            // Read the VCID.
            ReadState state = vcid.read(input);
            if (state != ReadState.COMPLETED) {
                return state;
            }
            
            state2 = VcidState.DONE;
            return ReadState.COMPLETED;
        }
        
        // The stateful reader should never get here.
        throw new IllegalStateException("Unknown read state for Virtual Connection ID header: " + 
                state2.name());
    }

    @Override
    protected WriteState writeBody(ByteSinkBuffer output)
    {
        if (state2 == VcidState.DONE) {
            return WriteState.COMPLETED;
        }

        if (state2 == VcidState.PADDING) {
            // Any result other than COMPLETED is returned with state2 unchanged, so the padding is
            // retried on the next call.
            WriteState state = writePadding(PREAMBLE_LENGTH2, output);            
            if (state != WriteState.COMPLETED) {
                return state;
            }
            
            state2 = VcidState.VCID;
        }
        
        if (state2 == VcidState.VCID) {
            // Write the VCID.
            WriteState state = vcid.write(output);            
            if (state != WriteState.COMPLETED) {
                return state;
            }
            
            state2 = VcidState.DONE;
            return WriteState.COMPLETED;
        }
        
        // The stateful writer should never get here.
        throw new IllegalStateException("Unknown read state for Virtual Connection ID header: " + 
                state2.name());
    }
    
    /**
     * Returns the VCID.
     * @return byte[]
     */
    public byte[] getVcid()
    {
        // Returns the TLV's own array, not a copy.
        return vcid.getValue();
    }

    /**
     * Sets the VCID.
     * @param vcid The vcid to set.
     */
    public void setVcid(byte[] vcid)
    {
        // Must be set before getLength first caches the header length, or the cached length will
        // not match.
        this.vcid.setValue(vcid);
    }
    
    /**
     * Resets this <code>VcidHeader</code> to its initial state.
     */
    @Override
    public void reset()
    {
        // Sub-states are reset before super.reset(), as the base class requires. The VCID value
        // itself is kept.
        this.vcid.reset();
        state2 = INITIAL_STATE2;
        super.reset();
    }
}
