package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

/**
 * A class for representing a sequence of ASN.1 encoded bits.
 *
 *
 */
public class BitString {
	private byte[] data;
	private int numBits;
	
	/**
	 * Create an ASN.1 encoded BitString from the specified byte array and number of bits
	 * 
	 * @param data
	 *            The byte data
	 * @param numBits
	 *            The number of bits that represent the string
	 */
	public BitString(byte[] data, int numBits) {
		if (data == null) {
			throw new IllegalArgumentException();
		}
		this.data = data;
		if (numBits > 8*this.data.length) {
			throw new IllegalArgumentException();
		}
		// The data length must match numBits to within one byte: 3 bytes accept 16 to 24 bits.
		if (numBits < 8*(this.data.length-1)) {
			throw new IllegalArgumentException();
		}
		this.numBits = numBits;
		if (this.numBits % 8 != 0) {
			// Clears the unused low bits of the last byte in the caller's own array. For 13 bits,
			// 13 % 8 = 5 and the mask is 0xFF << 3 = 0xF8, keeping the top five bits.
			this.data[this.data.length-1] &= (0xFF << (8-(this.numBits % 8)));
		}
	}
	
	/**
	 * Concatenate two bit streams into a new BitString instance.
	 * 
	 * @param a
	 *            A bit string whose bits should be set first (starting from bit 0)
	 * @param b
	 *            A bit string whose bits should be set afterward
	 *            
	 * @return a new BitString containing a concatenated representation of a and b. The resulting bit stream
	 * follows the format [a[0],...,a[n],b[0],...,b[m]].
	 */
	public static BitString concat(BitString a, BitString b) {
		BitString c = new BitString(a.data, a.numBits);
		// One byte beyond the whole bytes of the combined length: 13 + 5 bits gives (18 >> 3) + 1
		// = 3 bytes.
		byte[] newData = new byte[(c.numBits+b.numBits >> 3) + 1];
		System.arraycopy(c.data, 0, newData, 0, c.data.length);
		int remainder = c.numBits % 8;
		int complement = 8 - remainder;
		// b starts in byte index at bit offset remainder; for a of 13 bits, index is 1 and
		// remainder is 5.
		int index = c.numBits >> 3;
		for(int i = 0; i <= b.data.length; i++) {
			if (i < b.data.length) {
				newData[i+index] |= (b.data[i] & 0xFF) >> remainder;
			}
			if (i >= 1 && i + index < newData.length) {
				newData[i+index] |= b.data[i-1] << complement;
			}
		}
		c.numBits += b.numBits;
		c.data = newData;
		return c;
	}
	
	/**
	 * The bytes representing the BitString bits
	 * 
	 * @return a cloned array of the original bytes backing this bit string
	 */
	public byte[] toByteArray() {
		return ArrayCopy.copy(data);
	}
	
	/**
	 * Get the number of active bits (including the zero bits) in the BitString
	 * 
	 * @return the number of bits in the bit string
	 */
	public int getLength() {
		return this.numBits;
	}
	
	/**
	 * Find if the specified bit position is set to 1
	 * 
	 * @param position
	 *            The position of the bit to check, counted from the most significant bit of the first byte
	 * @return true if the bit is set to 1, false if it is not.
	 */
	public boolean isSet(int position) {
		try {
			if (position >= this.numBits) { return false; }
			// Bits are numbered from the most significant bit: position 10 is byte 1, mask 0x20.
			return (this.data[position >> 3] & (1 << (7 - (position & 7)))) != 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Get the total number of bits set in the BitString
	 * 
	 * @return the number of bits set to 1
	 */
	public int getNumSet() {
		int count=0;
		for(int i=0;i<data.length;i++) {
			byte c=data[i];
			while (c!=0) {
				count++;
				// c &= c-1 clears the lowest set bit, so the loop runs once per set bit.
				c &= c-1;
			}
		}
		
		return count;
	}
	
	/**
	 * Find if this bit string is equal to the other bit string
	 * 
	 * @param other
	 *            A bit string to compare
	 *            
	 * @return true if all bits are the same
	 */
	public boolean equals(Object other) {
		if(other instanceof BitString) {
			BitString otherBit = (BitString)other;
			// The same bit count can come with data arrays of different lengths (a last byte with
			// no used bits), so only the common prefix is compared.
			if(this.numBits != otherBit.numBits) { return false; }
			int l = this.data.length;
			if (otherBit.data.length < l) {
				l = otherBit.data.length;
			}
			for(int i = 0; i < l; i++) {
				if(this.data[i] != otherBit.data[i]) { return false; }
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Get the first set bit index at or after the specified bit index. Given the data byte 0x01 and the start index 3, the next set bit would be index 7.
	 * 
	 * @param index
	 *            starts checking bit indices from
	 * @return the next index or -1 if there is no set index found
	 */
	public int nextSetBit(int index) {
		// clearMask keeps the starting bit and all later bits of its byte. For index 3, bit is
		// 0x10 and the mask is 0x1F.
		int bit = 1 << (7 - (index&7));
		int dataIndex = index >> 3;
		int clearMask = (bit | (bit-1));
		try {
			while ((data[dataIndex] & clearMask) == 0) {
				index = (index + 8) & (~7);
				dataIndex += 1;
				bit = (1 << 7);
				clearMask = (bit | (bit-1));
			}
			byte datum = data[dataIndex];
			while ((datum & bit) == 0 && bit != 0) {
				bit >>= 1;
				index += 1;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
		// Set bits at or beyond numBits are not reported.
		return (index >= this.numBits) ? -1 : index;		
	}
	
	/**
	 * Get the last set bit index at or before the specified index. Given the data byte 0x10 and the start index 7, the previous set bit index would be 3
	 * 
	 * @param index the start index to start looking for the previous set bit index
	 * 
	 * @return the index of the previous set bit, or -1
	 */
	public int prevSetBit(int index) {
		int bit = 1 << (7 - (index&7));
		int dataIndex = index >> 3;
		int clearMask;
		
		// Indices past the data are clamped to the last bit of the last byte.
		if (dataIndex >= this.data.length) {
			dataIndex = this.data.length-1;
			index = this.data.length*8-1;
			bit = 1;
		}
		// -bit keeps the current bit and all earlier bits of the byte. For index 5, bit 0x04 gives
		// a mask covering 0x80 down to 0x04.
		clearMask = -bit;
		try {
			while ((data[dataIndex] & clearMask) == 0) {
				// Moves to the last bit of the previous byte.
				index = (index & (~7)) - 1;
				dataIndex -= 1;
				bit = 1;
				clearMask = -bit;
			}
			byte datum = data[dataIndex];
			while ((datum & bit) == 0) {
				bit <<= 1;
				index -= 1;
			}
			return index;
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
	}
	
	/**
	 * @see #nextSetBit(int)
	 * @return the index of the first bit set to 1, or -1 if there are no bits set.
	 */
	public int firstSetBit() {
		return nextSetBit(0);
	}
	
	/**
	 * @see #prevSetBit(int)
	 * @return the highest index of a bit set to 1 or -1 if there are no bits set.
	 */
	public int lastSetBit() {
		return prevSetBit((this.data.length*8)-1);
	}
}
