package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.StreamReadable;
import net.rim.protocol.im.service.message.StreamWritable;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.shared.service.log.LogService;

/**
 * The base-class for all other extension headers. An extension header has a basic
 * structure consisting of a preamble of 2 bytes which is always present,
 * a subsection holding the actual data, and suffix padding. This base-class handles
 * the preamble and the padding.
 * The implementing subclasses should override the <code>getTypeCode()</code>,
 * <code>getMinimumLength()</code>, <code>readBody()</code> and the 
 * <code>writeBody()</code> methods.
 * <p>
 * Subclasses that override <code>reset()</code> should call the
 * <code>reset()</code> method of this class at the end of the overriding method.
 * <p/>
 *
 * @implSpec The header can be divided into 3 parts. The first part is the preamble, which
 *           consists of the header identifier and the length (including padding, excluding
 *           the preamble). The second part consists of the actual data. The third part
 *           consists of padding added to ensure that the complete header is a multiple
 *           of four bytes.
 */
public abstract class ExtensionHeader
    implements StreamReadable,
               StreamWritable
{
    /** The zero value constant. */
    public static final short TYPE_CODE_0 = 0;
    /** The one value constant. */
    public static final short TYPE_CODE_1 = 1;
    /** The two value constant. */
    public static final short TYPE_CODE_2 = 2;
    /** The three value constant. */
    public static final short TYPE_CODE_3 = 3;
    /** The four value constant. */
    public static final short TYPE_CODE_4 = 4;
    /** The five value constant. */
    public static final short TYPE_CODE_5 = 5;
    /** The six value constant. */
    public static final short TYPE_CODE_6 = 6;
    /** The seven value constant. */
    public static final short TYPE_CODE_7 = 7;
    /** The eight value constant. */
    public static final short TYPE_CODE_8 = 8;
    /** The nine value constant. */
    public static final short TYPE_CODE_9 = 9;
    /** The sixteen value constant. */
    public static final short TYPE_CODE_16 = 16;
    /** The seventeen value constant. */
    public static final short TYPE_CODE_17 = 17;
    /** The two hundred and fifty four value constant. */
    public static final short TYPE_CODE_254 = 254;
    
    /** The short value <code>2</code> */
    static final short PREAMBLE_LENGTH = 2;
    
    /** The short value <code>-1</code> */
    private static final short UNSET = -1;
    
    /** The short value <code>0</code> */
    private static final short ZERO = 0;
    
    /** The initial reading state, out of the possible values of the
     * <code>SectionState</code> enum, for a new class. */
    private static final SectionState INITIAL_STATE = SectionState.PREAMBLE;
      
    /**
     * The identifier.
     */
    private short headerId = 0;

    /**
     * The total number of bytes in this header, including padding and
     * excluding the two-byte preamble.
     */
    private short length = UNSET;
    
    /**
     * The number of bytes of padding added to the suffix of this header.
     */
    private short paddingLength = UNSET;
    
    /**
     * The reading state of this header.
     */
    private SectionState state = INITIAL_STATE;
    
    /**
     * Reads this <code>ExtensionHeader</code> (preamble, body and suffix padding)
     * from the input source.
     * @param input the input source.
     * @return the <code>ReadState</code> enum, describing the outcome of this call.
     */
    @Override
    public final ReadState read(MarkableByteSource input)
    {
        // Once DONE, further calls return COMPLETED without consuming input until reset() is
        // called.
        if(state == SectionState.DONE) return ReadState.COMPLETED;

        // The sections are checked by consecutive ifs, so one call can finish several sections. A
        // MORE return leaves state on the section that lacked data, and the next call resumes
        // there without rereading earlier sections.
        if(state == SectionState.PREAMBLE)
        {
            // Read the preamble...
            ReadState result = readPreamble(input);
            
            // There was insufficient data available...
            if(result != ReadState.COMPLETED) return result;
         
            // Progress to next state...
            state = SectionState.FIELDS;
        }
        
        // Optimised NOT to use else-if here. If we've just read the preamble,
        // then we should continue reading the fields if there is data available.
        // This behaviour is better than using an else-if statement here. If
        // using an else-if we'd return MORE and wait, but there may be
        // sufficient data to read the field.
        if(state == SectionState.FIELDS)
        {
            // Read the body...
            ReadState result = readBody(input);
            
            // There was insufficient data available...
            if(result != ReadState.COMPLETED) return result;
            
            // Progress to next state...
            state = SectionState.PADDING;
        }
        
        if(state == SectionState.PADDING)
        {
            // Read the padding...
            ReadState result = readSuffixPadding(input);
            
            // There was insufficient data available...
            if(result != ReadState.COMPLETED) return result;
            
            // The data has been completely read - No further reads are possible
            // except the reset and complete methods.
            state = SectionState.DONE;
            
            return ReadState.COMPLETED;
        }
        
        // The stateful reader should never get here.
        throw new IllegalStateException("Unknown read state for extension header: " + state.name());
    }
    
    /**
     * Writes the current state of this <code>ExtensionHeader</code> instance into the
     * output buffer.
     * 
     * @param output the output buffer.
     * @return the <code>WriteState</code> enum, describing the outcome of this call.
     */
    @Override
    public WriteState write(ByteSinkBuffer output)
    {
        // Reading and writing share one state field. An instance already read to DONE writes
        // nothing until reset() is called, and a partly read one resumes writing mid-way.
        if(state == SectionState.DONE) return WriteState.COMPLETED;

        if(state == SectionState.PREAMBLE)
        {
            // Write the preamble...
            WriteState result = writePreamble(output);
            
            // There was insufficient space available...
            if(result != WriteState.COMPLETED) return result;
         
            // Progress to next state...
            state = SectionState.FIELDS;
        }
        
        // Optimised NOT to use else-if here. If we've just written the preamble,
        // then we should continue writing the fields if there is space available.
        // This behaviour is better than using an else-if statement here. If
        // using an else-if we'd return MORE and wait, but there may be
        // sufficient space to write the field.
        if(state == SectionState.FIELDS)
        {
            // Write the body...
            WriteState result = writeBody(output);
            
            // There was insufficient space available...
            if(result != WriteState.COMPLETED) return result;
            
            // Progress to next state...
            state = SectionState.PADDING;
        }
        
        if(state == SectionState.PADDING)
        {
            // Write the padding...
            WriteState result = writeSuffixPadding(output);
            
            // There was insufficient space available...
            if(result != WriteState.COMPLETED) return result;
            
            // The data has been completely written - No further writes are possible
            // except the reset and complete methods.
            state = SectionState.DONE;
            
            return WriteState.COMPLETED;
        }
        
        // The stateful writer should never get here.
        throw new IllegalStateException("Unknown read state for extension header: " + state.name());
    }
    
    /**
     * Returns the 1-byte identifier of this header.
     * @return the 1-byte identifier of this header
     */
    public short getHeaderId()
    {
        return headerId;
    }
    
    /**
     * Sets the header identifier.
     * @param headerId the headerId to set
     */
    public void setHeaderId(short headerId)
    {
        this.headerId = headerId;
    }
    
    /**
     * Reads the <code>ExtensionHeader</code> preamble (header ID and
     * length) from the input source.
     * @param input the input source.
     * @return the <code>ReadState</code> enum, describing the outcome of this call.
     */
    private ReadState readPreamble(MarkableByteSource input)
    {
        // Not enough data available.
        if(input.remaining() < PREAMBLE_LENGTH) return ReadState.MORE;
       
        // Read the header ID.
        headerId = input.readUnsignedByte();
        
        // Read the expected length of this header.
        length = input.readUnsignedByte();
        
        // The length byte replaces any value cached by getLength. It counts body plus suffix
        // padding but not the preamble, and as a single byte it lies in 0..255.
        return ReadState.COMPLETED;
    }
    
    /**
     * Attempts to write the <code>ExtensionHeader</code> preamble (header ID and
     * length) to the output buffer.
     *
     * @param output the output buffer.
     *
     * @return the <code>WriteState</code> enum, describing the outcome of this call.
     */
    private WriteState writePreamble(ByteSinkBuffer output)
    {
        if(output.remaining() < PREAMBLE_LENGTH) return WriteState.MORE;
        
        // length and paddingLength hold UNSET (-1) until getLength or a read has set them, so
        // getLength must be called before the first write.
        output.writeShort(headerId);
        output.writeShort(length);
	
        return WriteState.COMPLETED;
    }
    
    /**
     * Reads the trailing padding within the <code>ExtensionHeader</code>.
     * @param input the input source.
     * @return the <code>ReadState</code> enum, describing the outcome of this call.
     */
    private ReadState readSuffixPadding(MarkableByteSource input)
    {
        // Calculate how much padding we need to read...
        paddingLength = (short)(length - getMinimumLength());
        
        // paddingLength is worked out here rather than in readPreamble because headers such as
        // CirHeader and VcidHeader only know their minimum length once their TLV values are read.
        // Example: length 8 with a minimum of 5 gives 3 padding bytes. If length is below the
        // minimum the result is negative, the loop reads nothing and the check passes.
        if(input.remaining() < paddingLength) return ReadState.MORE;
        
        // Read the padding bytes...
        short last = 0;
        // Only the final padding byte must be zero. Earlier bytes may hold anything, matching
        // writePadding, which writes 1 and 16 before its final zero.
        for(int i = 0; i < paddingLength; ++i)
        {
            last = input.readUnsignedByte();
        }
        
        // The last padding byte should be zero...
        if(last != 0)
        {
            // Thrown rather than returned, and state stays PADDING, so a later read call repeats
            // this step.
            throw new IllegalStateException(
                    "Suffix padding is inconistent for header " + getTypeCode());
        }
        
        return ReadState.COMPLETED;
    }
    
    /**
     * Writes the trailing padding within the <code>ExtensionHeader</code>.
     * @param output the output buffer.
     * @return the <code>WriteState</code> enum, describing the outcome of this call.
     */
    private WriteState writeSuffixPadding(ByteSinkBuffer output)
    {
        // No padding to be written.
        if(paddingLength == ZERO) return WriteState.COMPLETED;
        
        // paddingLength comes from getLength on the writing side or from readSuffixPadding after a
        // read.
        return writePadding(paddingLength, output);
    }
    
    /**
     * Writes padding of the specified length. If the specified length is
     * zero then no work is done and <code>WriteState.COMPLETED</code>
     * is returned. If the specified padding length is different to any
     * of the values {0, 1, 2, 3}, an <code>IllegalStateException</code>
     * is thrown.
     * @param paddingLength the length of the padding
     * @param output the output buffer
     * @return the <code>WriteState</code> enum, describing the outcome of this call.
     */
    protected WriteState writePadding(int paddingLength, ByteSinkBuffer output)
    {
        // If no padding is required...
        if(paddingLength == ZERO) return WriteState.COMPLETED;
        
        // Check there's sufficient space..
        if(output.remaining() < paddingLength) return WriteState.MORE;
        
        // getLength only produces 1..3 here, since 4 - rest with rest in 1..3 pads up to the next
        // multiple of four. Every pattern ends in zero, which is what readSuffixPadding checks.
        switch(paddingLength)
        {
            case 1:
                // For padding size = 1, a single zero byte is written.
                output.writeShort((short)0);
                break;
                
            case 2:
                // For padding size = 2, the bytes 1 and 0 are written.
                output.writeShort((short)1);
                output.writeShort((short)0);
                break;
                
            case 3:
                // For padding size = 3, the bytes 1, 16 and 0 are written.
                output.writeShort((short)1);
                output.writeShort((short)16);
                output.writeShort((short)0);
                break;
                
            default:
                // Reached for 4 or more, or for a negative value such as UNSET.
                throw new IllegalStateException(
                        "Encountered invalid padding length while writing extension header: "
                        + paddingLength);
        }
	
        return WriteState.COMPLETED;
    }
    
    /** 
     * Reads <code>paddingLength</code> bytes from <code>input</code>.
     * If have less than <code>paddingLength</code> bytes available, then
     * we should return <code>ReadState.MORE</code>.
     */
    protected ReadState readPadding(int paddingLength, MarkableByteSource input)
    {
        // Unlike readSuffixPadding, the byte values are not checked. Nothing is consumed on a MORE
        // return.
        if (input.remaining() < paddingLength) {
            return ReadState.MORE;
        }
        
        for (int i=0; i<paddingLength; i++) {
            input.readUnsignedByte();
        }
        
        return ReadState.COMPLETED;
    }
    
    /**
     * Resets this <code>ExtensionHeader</code> to its initial state.
     */
    public void reset()
    {
        // Only the read/write state is rewound; headerId, length and paddingLength keep their
        // values. Overriding methods must reset their own sub-states first and call this last.
        state = INITIAL_STATE;
    }
    
    /**
     * Returns the length of this <code>ExtensionHeader</code>
     * including the padding, with or without the preamble.
     * The length including the preamble is always a multiple of 4.
     * On the first call the length and the padding are calculated
     * from <code>getMinimumLength()</code>.
     * @param includeHeader whether to add the length of the preamble.
     * @return the length of this <code>ExtensionHeader</code> including padding.
     */
    public final short getLength(boolean includeHeader)
    {
        // Computed once and cached, so later changes that alter getMinimumLength (such as a new
        // TLV value) are not reflected. After a read, length is already set and this branch is
        // skipped.
        if(this.length == UNSET)
        {
            // This is the first time we've asked for the length
            // so we better calculate it!
            this.length = getMinimumLength();
        
            //       previousLength + headerIDLength + lengthFieldLength            = actualLength % 4
            int rest = (length + PREAMBLE_LENGTH) % 4;
            
            // Example: minimum 5 gives (5 + 2) % 4 = 3, padding 1, length 6 and 8 with the
            // preamble. Minimum 6 gives rest 0 and no padding.
            if(rest > 0)
            {
                paddingLength = (short)(4 - rest);
            }
            else
            {
                paddingLength = 0;
            }
            
            // Increase the length
            this.length += paddingLength;
        }
        
        short returnValue = this.length;
        
        if(includeHeader)
        {
            returnValue += PREAMBLE_LENGTH;
        }
        
        return returnValue;
    }
    
    /**
     * Returns the type code of this <code>ExtensionHeader</code>.
     * @return the type code of this <code>ExtensionHeader</code>. One of the 
     * TYPE_CODE_X constants defined in this class.
     */
    protected abstract short getTypeCode();
    
    /**
     * Returns the minimum length for this <code>ExtensionHeader</code> without the preamble
     * and without any padding added for making the total field length a multiple of four bytes.
     *
     * @return the length of this <code>ExtensionHeader</code> without further added padding.
     */
    protected abstract short getMinimumLength();
    
    /**
     * This method handles all the logic for writing the body of this <code>ExtensionHeader</code>.
     * @param output the output buffer.
     * @return the <code>WriteState</code> enum, describing the outcome of this call.
     */
    protected abstract WriteState writeBody(ByteSinkBuffer output);   
    
    /**
     * This method handles all the logic for reading the body of this <code>ExtensionHeader</code>.
     * @param input the input source.
     * @return the <code>ReadState</code> enum, describing the outcome of this call.
     */
    protected abstract ReadState readBody(MarkableByteSource input);
    
    /**
     * Only logs; reading carries on. The isEnabled check avoids building the message strings when
     * level 2 logging is off.
     */
    protected void logInvalidTag(String tag, int extHeaderTag){

        if(MspLogger.isEnabled(LogService.LEVEL_WARN)) {
            MspLogger.logConcatenated(LogService.LEVEL_WARN, "ExtensionHeader.readFields", "Invalid " + tag + " TLV tag or length. ", " TAG = ", Integer.toString(extHeaderTag));
        }
    }

    /**
     * Only logs; the caller decides what to do with the mismatched field.
     */
    protected void logInvalidTagAndLength(String tag, int extHeaderTag, int extHeaderLength){
        if(MspLogger.isEnabled(LogService.LEVEL_WARN)) {
            MspLogger.logConcatenated(LogService.LEVEL_WARN, "ExtensionHeader.readFields", "Invalid " + tag + " TLV tag or length. ", " TAG = ", Integer.toString(extHeaderTag), " LENGTH = " , Integer.toString(extHeaderLength));
        }
    }
}
