package net.rim.protocol.gme.implementation.codec;

import java.io.IOException;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

/**
 * Static methods useful for encoding and decoding integer values.
 */
public class IntCodec {
	/**
	 * Decodes a big-endian int from all bytes of a byte array.
	 * 
	 * @param data
	 *            the bytes to decode from
	 * @return the value of the decoding operation
	 */
	public static int decodeInt(byte[] data) {
		return decodeUnsigned(data, 0, data.length);
	}

	/**
	 * Decodes a n-byte big-endian int for the specified length.
	 * 
	 * @param data
	 *            the bytes to decode
	 * @param start
	 *            start position
	 * @param length
	 *            length of the integer
	 * @return the integer value
	 */
	public static int decodeUnsigned(byte[] data, int start, int length) {
		int result = 0;
		for (int i = start, iend = start + length; i < iend; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending. For example, {0x01,0x02}
			// gives 258. Past four bytes, the leading bytes shift out.
			result = (result << 8) + (data[i] & 0xFF);
		}
		return result;
	}

	/**
	 * Return the number of bytes required to encode <code>value</code>.
	 * 
	 * 
	 * @param value
	 *            number to encode
	 * @return required bytes
	 */
	private static final int encodedLength(int value) {

		// The thresholds are 2^7, 2^14, 2^21 and 2^28. A negative value passes the first test and
		// gets length 1.
		if (value < 0x80) {
			return 1;
		} else if (value < 0x4000) {
			return 2;
		} else if (value < 0x200000) {
			return 3;
		} else if (value < 0x10000000) {
			return 4;
		} else {
			throw new RuntimeException(SharedLogger
					.getResource("DOES_NOT_SUPPORT_4BYTES"));
		}
	}

	/**
	 * Encoded a integer in a byte array.
	 * 
	 * @param value
	 *            value to encode
	 * 
	 * @return encoded number
	 */
	public static byte[] encodeInt(int value) {

		int length = encodedLength(value);
		byte[] out = new byte[length];
		writeInt(value, out, 0, length);

		return out;
	}

	/**
	 * Writes an unsigned integer to supplied buffer.
	 * 
	 * @param value
	 *            Value to write
	 * @param buffer
	 *            Buffer to write to
	 * @param offset
	 *            Offset to write value to
	 * @param length
	 *            The number of bytes to write.
	 */
	public static void writeInt(int value, byte[] buffer, int offset, int length) {
		// Bytes are filled from the end backwards, so the low-order byte lands at offset+length-1.
		// Bits beyond length*8 are dropped.
		for (int i = offset + length - 1; i >= offset; i--) {
			buffer[i] = (byte) value;
			value >>>= 8;
		}
	}

	/**
	 * Writes the given value to the output stream using a compressed format. The
	 * value is written as 7-bit portions with the 8th bit indicating whether
	 * additional bytes follow.
	 */
	public static void writeCompressedInt(OutputStream output, int value)
			throws IOException {
		// Scanning starts at the top 7-bit group (bit 28 up) and skips leading zero groups. Zero
		// still writes one byte.
		int shift = 28;
		int len = 5;
		while (shift > 0) {
			if (((value >>> shift) & 0x7f) == 0) {
				len--;
				shift -= 7;
				continue;
			}
			break;
		}
		while (shift > 0) {
			// write keeps only the low eight bits: the 0x80 flag plus seven value bits. For
			// example, 300 writes 0x82 then 0x2C.
			output.write(0x80 | (value >>> shift));
			shift -= 7;
		}
		output.write(value & 0x7f);
	}
}
