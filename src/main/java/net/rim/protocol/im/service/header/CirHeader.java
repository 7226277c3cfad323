package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.shared.service.log.LogService;

/**
 * Class representing the CIR header.
 * @implSpec The header holds a flags byte and a padding byte, followed by
 * the MSISDN (tag 9) and the email address (tag 16) as TLV fields.
 */

public class CirHeader extends ExtensionHeader
{
    /** Flags value <code>0x00</code>. */
    public static final short SUBTYPE_0 = 0x00;
    /** Flags value <code>0x02</code>. */
    public static final short SUBTYPE_2 = 0x02;
    /** Flags value <code>0x04</code>. */
    public static final short SUBTYPE_4 = 0x04;
    
    /** The MSISDN tag identifier. */
    private static final short MSISDN_TAG = 9;
    
    /** The EMAIL tag identifier. */
    private static final short EMAIL_TAG = 16;
    
    /**
     * The fixed part of the body is one flags byte and one padding byte.
     */
    private static final short FIXED_LENGTH = 2;
    /**
     * Used as the length of the single padding byte after the flags.
     */
    private static final short TAG_LENGTH = 1;
    
    /** The initial reading state, out of the possible values of the
     * <code>AddressState</code> enum, for a new class. */
    private static final AddressState INITIAL_STATE3 = AddressState.FIELDS;
    
    /** The flags. */
    private short flags;
    
    /** The MSISDN. */
    private TlvField msisdn;
    
    /** The Email Address. */
    private TlvField email;
    
    /** The reading state. */
    private AddressState state3 = INITIAL_STATE3;

    /** Default constructor */
    public CirHeader()
    {
        // These tags are what write sends. A read replaces them with the tags found in the input.
        msisdn = new TlvField(MSISDN_TAG);
        email = new TlvField(EMAIL_TAG);
    }
    
    @Override
    protected short getMinimumLength()
    {
        // Minimum = 2 fixed bytes + (2 + MSISDN length) + (2 + email length). Example: an 11-byte
        // MSISDN and a 15-byte email give 32, rest (32 + 2) % 4 = 2, padding 2, length 34 and 36
        // with the preamble. Both values must be set before this is called.
        return (short)(FIXED_LENGTH + msisdn.getLength(true) + email.getLength(true));
    }

    @Override
    public short getTypeCode()
    {
        return TYPE_CODE_7;
    }

    @Override
    protected ReadState readBody(MarkableByteSource input)
    {
        if (state3 == AddressState.DONE) {
            return ReadState.COMPLETED;
        }
        
        // Both fixed bytes are read only when both are present, so they are never split across
        // calls.
        if (state3 == AddressState.FIELDS) {
            // Not enough data available.
            if(input.remaining() < FIXED_LENGTH) return ReadState.MORE;
            
            // Read the flags
            flags = input.readUnsignedByte();
            
            // Read the padding
            input.readUnsignedByte();
            
            // state3 advances after each part, so a MORE return from a TLV resumes at that TLV
            // without rereading earlier parts.
            state3 = AddressState.MSISDN;
        }
        
        if (state3 == AddressState.MSISDN) {
            // Read the msisdn tag
            ReadState state = msisdn.read(input);
            if (state != ReadState.COMPLETED) {
                return state;
            }

            // A wrong tag is only logged; parsing continues with the tag read from the input.
            if (msisdn.getTag() != MSISDN_TAG) {
                logInvalidTag("", msisdn.getTag());
            }
            
            state3 = AddressState.EMAIL;
        }
        
        if (state3 == AddressState.EMAIL) {
            // Read the email tag
            ReadState state = email.read(input);
            if (state != ReadState.COMPLETED) {
                return state;
            }

            // Likewise only logged, under this class's own label.
            if (email.getTag() != EMAIL_TAG) {
                if(MspLogger.isEnabled(LogService.LEVEL_WARN)) {
                    MspLogger.logConcatenated(LogService.LEVEL_WARN, "CirHeader.readFields", "Invalid Email TLV tag. ", " TAG = " , Integer.toString(email.getTag()));
                }
            }

            state3 = AddressState.DONE;
            return ReadState.COMPLETED;
        }

        // The stateful reader should never get here.
        throw new IllegalStateException("Unknown read state for CIR header: " + 
                state3.name());
    }

    @Override
    protected WriteState writeBody(ByteSinkBuffer output)
    {
        if(state3 == AddressState.DONE) {
            return WriteState.COMPLETED;
        }

        // The flags and their padding byte are written only when room for both is present.
        if (state3 == AddressState.FIELDS) {
            // Not enough space available.
            if(output.remaining() < FIXED_LENGTH) {
                return WriteState.MORE;
            }
            
            output.writeShort(flags);
            // Write the padding
            writePadding(TAG_LENGTH, output);
            
            state3 = AddressState.MSISDN;
        }
        
        if (state3 == AddressState.MSISDN) {
            // Write the msisdn tag/length pair if there's enough space.
            WriteState state = msisdn.write(output);
            if (state != WriteState.COMPLETED) {
                return state;
            }
            
            state3 = AddressState.EMAIL;
        }
        
        if (state3 == AddressState.EMAIL) {
            // Write the email tag/length pair if there's enough space.
            WriteState state = email.write(output);
            if (state != WriteState.COMPLETED) {
                return state;
            }
            
            state3 = AddressState.DONE;
            return WriteState.COMPLETED;
        }
        
        // The stateful writer should never get here.
        throw new IllegalStateException("Unknown write state for CIR header: " + 
                state3.name());
    }

    /**
     * Sets the MSISDN.
     * @param msisdn The msisdn to set.
     */
    public void setMsisdn(String msisdn)
    {
        // getBytes uses the platform default charset, so the TLV length depends on it. A null
        // argument throws NullPointerException.
        this.msisdn.setValue(msisdn.getBytes());
    }
    
    /**
     * Sets the EMAIL.
     * @param email The email to set.
     */
    public void setEmail(String email)
    {
        // Same rules as setMsisdn: the default charset sets the byte count, and null throws.
        this.email.setValue(email.getBytes());
    }
    
    /**
     * Resets this <code>CirHeader</code> to its initial state.
     */
    @Override
    public void reset()
    {
        // Sub-fields and state3 are reset before super.reset(), as the base class requires. The
        // MSISDN and email values are kept.
        this.msisdn.reset();
        this.email.reset();
        state3 = INITIAL_STATE3;
        super.reset();
    }
    
}
