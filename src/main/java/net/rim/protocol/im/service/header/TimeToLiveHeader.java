package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Extension header with type code 5. It is one 16-bit field, with the flag in the top bit and the
 * time to live in the lower 15 bits.
 */
public class TimeToLiveHeader extends ExtensionHeader {

	
	/**
	 * Number of bytes needed to store the flag bit and time to live.
	 */
	private static final short LENGTH_SIZE = 2;

	/**
	 * Expected total number of bytes of the encoded header.
	 */
	public static final int ENCODED_SIZE = 4;
	
	/**
	 * Mask for the flag bit in the short containing the time to live.
	 */
	private static final int FLAG_BIT = 32768;
	
	/**
	 * Mask for the time to live value in the short containing the time to live.
	 */
	private static final int TTL_MASK = 32767;
	
	/**
	 * Flag bit stored in the highest bit of the time to live field.
	 */
	private boolean flagBit;
	
	/**
	 * Time to live value.
	 */
	private int timeToLive;
	
	protected short getMinimumLength() {
		return LENGTH_SIZE;
	}

	public short getTypeCode() {
		return 5;
	}

	protected ReadState readBody(MarkableByteSource source) {
		if (source.remaining() < LENGTH_SIZE) {
			return ReadState.MORE;
		} 
		  
		// For example, 0x8010 gives flagBit true and timeToLive 16. 0x7FFF gives false and 32767.
		int value = source.readUnsignedShort();
		flagBit = (value & FLAG_BIT) == FLAG_BIT;
		timeToLive = value & TTL_MASK;
		return ReadState.COMPLETED;
	}

	protected WriteState writeBody(ByteSinkBuffer sink) {
	    if (sink.remaining() < LENGTH_SIZE) {
	    	return WriteState.MORE;
	    } 
	        
	    // timeToLive is already limited to 15 bits by readFrom and setTimeToLive, so adding the
	    // flag cannot change it. For example, 16 with the flag set becomes 0x8010 (32784).
	    int value = timeToLive;
	    if (flagBit) {
	    	value |= FLAG_BIT;
	    }
	    sink.writeInt(value);
	    return WriteState.COMPLETED;
	}

	/**
	 * Gets the current value of the flag bit.
	 * @return true if the bit is set.
	 */
	public boolean isFlagBitSet() {
		return flagBit;
	}
	
	/**
	 * Gets the time to live.
	 * @return an int containing the time to live.
	 */
	public int getTimeToLive() {
		return timeToLive;
	}
	
	/**
	 * Sets the current value of the flag bit.
	 * @param flagBit true if the bit is set.
	 */
	public void setFlagBit(boolean flagBit) {
		this.flagBit = flagBit;
	}
	
	/**
	 * Sets the time to live; only the lower 15 bits are kept.
	 * @param timeToLive an int containing the time to live.
	 */
	public void setTimeToLive(int timeToLive) {
		// Larger values wrap: 40000 becomes 7232, and -1 becomes 32767.
		this.timeToLive = timeToLive & TTL_MASK;
	}
}
