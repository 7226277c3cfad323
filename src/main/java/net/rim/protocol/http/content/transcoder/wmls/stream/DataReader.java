/*
 * Reads primitive values from a DataInputStream in either byte order while keeping a running byte
 * offset, so a parser can check where it is in the compiled WMLScript image. Every read method
 * first advances _offset by the number of bytes it takes, then delegates to the stream; the
 * multi-byte reads build little-endian values by hand and use the stream's big-endian methods
 * otherwise. Callers compare positions with checkOffset and skip zero-filled alignment gaps with
 * readPadding. Both of those report failure as an IOException that is thrown without being
 * declared.
 */
package net.rim.protocol.http.content.transcoder.wmls.stream;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * A reader for compiled WML script
 *
 */
public final class DataReader {

	/**
	 * Creates a new <code>DataReader</code>, sets local members to input
	 * members
	 * 
	 * @param stream
	 *            A <code>DataInputStream</code> to read from
	 * @param littleEndian
	 *            if true, incoming stream is little endian, false if big endian
	 */
	public DataReader(DataInputStream stream, boolean littleEndian) {
		// Starts counting offsets at zero.
		this(stream, littleEndian, 0);
	}

	/**
	 * Creates a new <code>DataReader</code> starting at the given offset
	 * 
	 * @param stream
	 * @param littleEndian
	 *            true if stream is little-endian, false if big-endian
	 * @param offsetBase
	 *            offset of the first byte read
	 */
	public DataReader(DataInputStream stream, boolean littleEndian,
			int offsetBase) {
		this.stream = stream;
		this.littleEndian = littleEndian;
		// The offset starts at offsetBase, so the positions passed to checkOffset can be absolute
		// file positions even when the stream begins partway into the data.
		_offset = offsetBase;
	}

	/**
	 * Compares supplied offset to stream's current offset
	 * 
	 * @param calculatedOffset
	 *            the calculated offset
	 * @param label
	 *            string indentifies who called this method
	 */
	public final void checkOffset(int calculatedOffset, String label) {
		// For example, after reading 12 bytes from base 0, checkOffset(12, ...) passes and
		// checkOffset(16, ...) throws, reporting 0x10 as expected and 0xc as actual.
		if (_offset != calculatedOffset) {
			// sneakyThrow lets the checked IOException escape a method with no throws clause, so
			// callers get an IOException the compiler never made them handle.
			throw sneakyThrow(new IOException(TranscoderLogger
					.getResource("BAD_STREAM_OFFSET")
					+ " "
					+ label
					+ " "
					+ TranscoderLogger.getResource("EXPECTED")
					+ " 0x"
					+ Integer.toHexString(calculatedOffset)
					+ " "
					+ TranscoderLogger.getResource("ACTUALLY_AT")
					+ " 0x"
					+ Integer.toHexString(_offset)));
		}
	}

	/**
	 * forwards to read byte, compares to zero and discard
	 * 
	 * @param alignment
	 *            indicates the byte boundary where the current offset must be
	 *            advanced
	 * @return forwardOffset the number of padding bytes read, each checked to
	 *         be zero
	 */
	public final int readPadding(int alignment) {
		try {
			// The mask only works when alignment is a power of two. For example, offset 5 with
			// alignment 4 gives mask 3, and (5 + 3) & ~3 = 8, so 3 bytes are consumed; offset 8
			// gives 0.
			int alignmentMask = alignment - 1;
			int unalignedOffset = _offset;
			int forwardOffset = (((unalignedOffset + alignmentMask) & (~alignmentMask)) - unalignedOffset);

			for (int i = 0; i < forwardOffset; ++i) {
				// Every slack byte must be zero. The reported offset is the one after the bad
				// byte, because readByte has already advanced it.
				if (this.readByte() != 0) {
					throw new IOException(TranscoderLogger
							.getResource("BAD_SLACK_BYTE")
							+ " 0x" + Integer.toHexString(_offset));
				}
			}

			return forwardOffset;
		} catch (Throwable thrown) {
			// The catch covers the IOException above and any end-of-stream error from readByte;
			// both are rethrown unchanged and undeclared.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * invokes <code>DataInputStream.close()</code>
	 * 
	 * @throws <code>IOException</code> if this data input stream cannot be
	 *         closed or an I/O error occurs
	 */
	public final void close() throws IOException {
		stream.close();
	}

	/**
	 * gets the current offset of the data stream
	 * 
	 * @return offset the offset of the <code>DataReader</code>
	 */
	public final int getOffset() {
		return _offset;
	}

	/**
	 * invokes <code>read()</code> on the data stream
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public final int read() throws IOException {
		// The offset counts one byte before delegating, whatever value the stream returns.
		_offset += 1;
		int ret = stream.read();
		return ret;
	}

	/**
	 * invokes <code>read(b[])</code> on the data stream
	 * 
	 * @param b
	 *            buffer into which to read the data
	 * @return the number of bytes read
	 * @throws <code>IOException</code> if an I/O error occurs
	 */
	public final int read(byte b[]) throws IOException {
		// The offset advances by the full array length, not by the count the stream returns.
		_offset += b.length;
		int ret = stream.read(b);
		return ret;
	}

	/**
	 * invokes <code>readBoolean()</code> on the data stream
	 * 
	 * @return the boolean read
	 * @throws <code>IOException</code> if an I/O error occurs
	 */
	public final boolean readBoolean() throws IOException {
		_offset += 1;
		boolean ret = stream.readBoolean();
		return ret;
	}

	/**
	 * gets the next byte from the DataInputStream and increments "offset" of
	 * its position.
	 * 
	 * @return nextByte the byte at the next position of the stream
	 * @throws <code>IOException</code> if an I/O error occurs
	 */
	public final byte readByte() throws IOException {
		_offset += 1;
		byte nextByte = stream.readByte();

		return nextByte;
	}

	/**
	 * Reads a two-byte character in the byte order of this
	 * <code>DataReader</code>.
	 * 
	 * @return bytesOrdered the character read
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public final char readChar() throws IOException {
		char bytesOrdered;
		// Two bytes are counted up front for both byte orders.
		_offset += 2;

		if (littleEndian) {
			// In little-endian order the first byte read is the low-order one: bytes 0x41 0x00
			// yield 0x0041.
			int sigByte = stream.readByte() & 0xFF;
			int minSigByte = stream.readByte() & 0xFF;
			int lilEndian = sigByte | (minSigByte << 8);

			bytesOrdered = (char) (lilEndian & 0xFFFF);
		} else {
			// DataInputStream.readChar reads big-endian, high byte first.
			bytesOrdered = stream.readChar();
		}

		return bytesOrdered;
	}

	/**
	 * Reads a four-byte integer in the byte order of this
	 * <code>DataReader</code>.
	 * 
	 * @return integerElement The integer read from the input stream
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public final int readInt() throws IOException {
		int integerElement;
		_offset += 4;

		if (littleEndian) {
			// Bytes are combined from low to high: the stream bytes 01 02 03 04 give 0x04030201.
			int suffix = stream.readUnsignedByte() & 0xFF;
			int middle = (stream.readUnsignedByte() & 0xFF) << 8;
			int lilEndian = suffix | middle;
			suffix = (stream.readUnsignedByte() & 0xFF) << 16;
			lilEndian |= suffix;
			// The last byte is read signed, but shifting it by 24 leaves only its own 8 bits, in
			// bits 24 to 31, so the sign of the result comes from that byte.
			middle = stream.readByte() << 24;
			integerElement = lilEndian | middle;
		} else {
			integerElement = stream.readInt();
		}

		return integerElement;
	}

	/**
	 * Reads an eight-byte long in the byte order of this
	 * <code>DataReader</code>.
	 * 
	 * @return longElement the long read from the input stream.
	 * @throws <code>IOException</code> if an I/O error occurs.
	 */
	public final long readLong() throws IOException {
		long longElement;
		_offset += 8;

		if (littleEndian) {
			// Same low-to-high assembly as readInt over eight bytes: 01 followed by seven 00 bytes
			// yields 1.
			long sigByte = stream.readUnsignedByte() & 0xFFL;
			long secByte = (stream.readUnsignedByte() & 0xFFL) << 8;
			long lilEndian = sigByte | secByte;

			sigByte = (stream.readUnsignedByte() & 0xFFL) << 16;
			lilEndian |= sigByte;

			sigByte = (stream.readUnsignedByte() & 0xFFL) << 24;
			lilEndian |= sigByte;

			sigByte = (stream.readUnsignedByte() & 0xFFL) << 32;
			lilEndian |= sigByte;

			sigByte = (stream.readUnsignedByte() & 0xFFL) << 40;
			lilEndian |= sigByte;

			sigByte = (stream.readUnsignedByte() & 0xFFL) << 48;
			lilEndian |= sigByte;

			// The cast to long comes before the shift, so the 56-bit shift happens in 64-bit
			// arithmetic.
			secByte = ((long) stream.readByte()) << 56;
			longElement = lilEndian | secByte;
		} else {
			longElement = stream.readLong();
		}

		return longElement;
	}

	/**
	 * Reads an integer stored as a variable number of 7-bit groups; a set high
	 * bit means another byte follows.
	 * 
	 * @throws IOException
	 *             if unable to read from an input stream
	 * @return value The integer read from the input stream
	 */
	public final int readVarInt() throws IOException {
		// Each byte carries 7 value bits, and a set bit 7 means another byte follows.
		// Little-endian puts the low group first: 0x80 0x01 gives 0 + (1 << 7) = 128. Big-endian
		// puts the high group first: 0x81 0x00 gives (1 << 7) + 0 = 128.
		int value = 0;
		int lilEndianShift = 0;
		int RAW = 0x000000FF;

		int elemOfMaxVal = 0x7f;
		do {
			// Each group byte is counted separately, and the loop ends only at a byte whose high
			// bit is clear.
			_offset++;
			// Masking with 0xFF turns the signed byte into 0 to 255, so the 0x80 continuation test
			// works.
			elemOfMaxVal = stream.readByte() & RAW;

			if (littleEndian) {
				value += (elemOfMaxVal & 0x7f) << lilEndianShift;
				lilEndianShift += 7;
			} else {
				value <<= 7;
				value += (elemOfMaxVal & 0x7f);
			}

		} while ((elemOfMaxVal & 0x80) != 0);

		return value;
	}

	/**
	 * reads a variable-length value and keeps its low 16 bits
	 * 
	 * @return the unsigned short read from the input stream
	 * @throw IOException if I/O problems occur
	 */
	public final int readVarUnsignedShort() throws IOException {
		// The decoding matches readVarInt; only the final mask differs. For example, big-endian
		// 0x84 0x80 0x00 decodes to 4 << 14 = 65536, which the mask reduces to 0.
		int value = 0;
		int lilEndianShift = 0;
		int RAW = 0x000000FF;

		int elemOfMaxVal = 0x7f;
		do {
			_offset++;
			elemOfMaxVal = stream.readByte() & RAW;

			if (littleEndian) {
				value += (elemOfMaxVal & 0x7f) << lilEndianShift;
				lilEndianShift += 7;
			} else {
				value <<= 7;
				value += (elemOfMaxVal & 0x7f);
			}

		} while ((elemOfMaxVal & 0x80) != 0);

		// Keep only the low 16 bits
		value &= 0xFFFF;

		return value;
	}

	/**
	 * reads two bytes
	 * @return s as the half (short) word read from the input stream
	 * @throw IOException if I/O problems occur
	 */
	public final short readShort() throws IOException {
		short s = 0;
		_offset += 2;
		if (littleEndian) {
			// The low byte is taken unsigned and the high byte signed, so the short cast keeps the
			// sign: FF 7F gives 0x7FFF and 00 80 gives -32768.
			int lowByte = stream.readUnsignedByte() & 0xFF;
			int highByte = stream.readByte();

			s = (short) (lowByte | (highByte << 8));
		} else {
			s = stream.readShort();
		}

		return s;
	}

	/**
	 * forwards to readUnsignedByte from the input stream
	 * 
	 * @return The byte read
	 * @throws IOException
	 *             if unable to read from an input stream
	 */
	public final int readUnsignedByte() throws IOException {
		// Counts one byte; the stream returns it as 0 to 255.
		_offset++;
		int readByte = stream.readUnsignedByte();

		return readByte;
	}

	/**
	 * reads an unsigned two-byte value in the byte order of this
	 * <code>DataReader</code>
	 * 
	 * @return The bytes (short) value read
	 * @throws IOException
	 *             if unable to read from an input stream
	 */
	public final int readUnsignedShort() throws IOException {
		int v = 0;
		_offset += 2;
		if (littleEndian) {
			// Both bytes are masked to 0 to 255, so the result is never negative: 34 12 gives
			// 0x1234.
			int lowByte = stream.readByte() & 0xFF;
			int highByte = stream.readByte() & 0xFF;

			int x = (lowByte | (highByte << 8));

			// Keep only the low 16 bits
			v = x & 0xFFFF;
		} else {
			v = stream.readUnsignedShort();
		}
		return v;
	}

	/**
	 * forwards to skipBytes from the input stream
	 * 
	 * @param n
	 *            The maximum number of bytes to skip.
	 * @return The skipBytes(n)
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public final int skipBytes(int n) throws IOException {
		// The offset advances by n even though skipBytes returns the count it actually skipped.
		_offset += n;
		return stream.skipBytes(n);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site, so no throws clause is needed, and
		// the erased cast throws the original Throwable unchanged. The RuntimeException return
		// type only lets callers write "throw sneakyThrow(...)"; the method never returns.
		throw (T) thrown;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Private Data members

	private DataInputStream stream;
	/**
	 * Set once at construction; it selects the byte order for every multi-byte read.
	 */
	private boolean littleEndian;

	/**
	 * Bytes consumed so far plus the starting base.
	 */
	private int _offset;
}
