/*
 * Holds a bit sequence in big-endian bytes, with bit 0 as the high bit of byte 0, and answers bit
 * queries over it. The constructor rejects arrays with a whole unused trailing byte and clears the
 * pad bits of the last byte. Searches and counts can therefore treat every bit past bitLength as
 * zero. concat builds a new instance whose array holds the first string's bits followed by the
 * second's.
 */
package net.rim.ippp.asn.stream;

public class BitString {

	/**
	 * Kept by reference, and the constructor masks its last byte in place, so the caller's array
	 * is changed too.
	 */
	private byte[] bytes;
	private int    bitLength;

	public BitString(byte[] bytes, int bitLength) {
		if (bytes == null) {
			throw new IllegalArgumentException();
		}
		this.bytes = bytes;

		if (bitLength > (bytes.length * 8)) {
			throw new IllegalArgumentException();
		}

		// For a 3-byte array, bitLength must lie between 16 and 24.
		if (bitLength < ((bytes.length - 1) * 8)) {
			throw new IllegalArgumentException();
		}

		this.bitLength = bitLength;

		// Truncate any extra unusued bits the tag may have specified.
		if ((bitLength % 8) != 0) {
			// Keeps only the top bitLength % 8 bits of the last byte; for bitLength 13 the mask is
			// -1 << 3, which clears the low three bits.
			this.bytes[bytes.length -1] &= -1 << (8 - (bitLength % 8));
		}
	}

	public static BitString concat(BitString stringOne, BitString stringTwo) {
		BitString firstString = new BitString(stringOne.bytes, stringOne.bitLength);
		// The array has (total >> 3) + 1 bytes; for example, 5 + 6 = 11 bits gives 2 bytes.
		byte[] newBytes = new byte[((firstString.bitLength + stringTwo.bitLength) >> 3) + 1];
		System.arraycopy(firstString.bytes, 0, newBytes, 0, firstString.bytes.length);

		int shift1 = firstString.bitLength % 8;
		int shift2 = 8 - shift1;
		int offset = firstString.bitLength >> 3;

		// Each byte of the second string is split in two. Its high bits are ORed into newBytes[i +
		// offset] shifted right by shift1, and its low shift1 bits go into the next byte shifted
		// left by shift2. With a first length of 5, a byte 0xFF adds 0x07 to byte 0 and 0xF8 to
		// byte 1. When shift1 is 0, the left shift by 8 adds nothing once narrowed to a byte.
		for (int i = 0; i <= stringTwo.bytes.length; ++i) {
			if (i < stringTwo.bytes.length) {
				// Copy the next byte, shifted right, into this position.
				newBytes[i + offset] |= (stringTwo.bytes[i] & 0xff) >> shift1;
			}
			if (i >= 1) {
				// Copy the end shifted portion into the current tag.
				if (i + offset < newBytes.length) {
					newBytes[i + offset] |= stringTwo.bytes[i - 1] << shift2;
				}
			}
		}
		firstString.bitLength += stringTwo.bitLength;
		firstString.bytes = newBytes;

		return firstString;
	}

	public byte[] toBytes() {
		return ByteArrayUtils.copyOf(this.bytes);
	}

	public int getBitLength() {
		return this.bitLength;
	}

	/**
	 * An index at or past bitLength, or a negative index that falls outside the array, yields
	 * false instead of throwing.
	 */
	public boolean getBit(int index) {
		try {
			if (index >= this.bitLength) {
				return false;
			}
			return (this.bytes[index >> 3] & (1 << (7 - (index & 7)))) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Counts set bits over the whole array; pad bits cleared by the constructor add nothing.
	 */
	public int countBits() {
		int total = 0;
		for (int i = 0; i < this.bytes.length; ++i) {
			byte v = this.bytes[i];
			while (v != 0) {
				++total;
				v &= v - 1; // Clear the lowest set bit
			}
		}

		return total;
	}

	/**
	 * Compares bitLength first, then only the bytes the two arrays have in common, up to the
	 * shorter length.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BitString) {
			BitString other = (BitString) obj;
			if (this.bitLength != other.bitLength) {
				return false;
			}
			int n = this.bytes.length;
			if (other.bytes.length < n) {
				n = other.bytes.length;
			}
			for (int i = 0; i < n; ++i) {
				if (this.bytes[i] != other.bytes[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The first mask, maskIndex | (maskIndex - 1), keeps the start bit and every lower-order bit
	 * of its byte. The loop skips whole zero bytes, then shifts the mask right to the first set
	 * bit. Running off the array, or landing at or past bitLength, returns -1. For start 10 the
	 * mask is 0x3F on byte 1.
	 */
	public int nextSetBit(int start) {
		int maskIndex = 1 << (7 - (start & 7));
		int index = start >> 3;
		int invertedMaskIndex = maskIndex | (maskIndex - 1);
		try {
			while ((this.bytes[index] & invertedMaskIndex) == 0) {
				++index;
				// Moves start to the first bit of the next byte.
				start = (start + 8) & ~7;
				maskIndex = 128;
				invertedMaskIndex = maskIndex | (maskIndex - 1);
			}

			byte current = this.bytes[index];

			while ((current & maskIndex) == 0 && maskIndex != 0) {
				maskIndex >>= 1;
				++start;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}

		if (start >= this.bitLength) return -1;

		return start;
	}

	/**
	 * Works like nextSetBit in the other direction. The mask -maskIndex keeps the start bit and
	 * every higher-order bit of its byte, zero bytes are skipped downward, and the mask then moves
	 * toward the high bit. A start past the array is clamped to the last bit, and stepping below
	 * byte 0 returns -1.
	 */
	public int previousSetBit(int start) {
		int maskIndex = 1 << (7 - (start & 7));
		int index = start >> 3;

		if (index >= this.bytes.length) {
			start = (this.bytes.length * 8) - 1;
			maskIndex = 1;
			index = this.bytes.length - 1;
		}

		int invertedMaskIndex = -maskIndex;

		try {
			while ((this.bytes[index] & invertedMaskIndex) == 0) {
				--index;
				// Moves start to the last bit of the previous byte.
				start = (start & ~7) - 1;
				maskIndex = 1;
				invertedMaskIndex = -maskIndex;
			}

			byte current = this.bytes[index];

			while ((current & maskIndex) == 0) {
				maskIndex <<= 1;
				--start;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}

		return start;
	}

	public int firstSetBit() {
		return nextSetBit(0);
	}

	public int lastSetBit()
	{
		return previousSetBit(this.bytes.length * 8 - 1);
	}
}
