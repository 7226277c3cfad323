/*
 * Writes primitive values to a DataOutputStream in either byte order while counting the bytes
 * written in _offset. It serves as the base for HexDumpWriter, which also prints a readable dump,
 * and SizeCounter, which only counts. The labelling and layout hooks (label, indent, beginSection,
 * writeln, flushLine, noteOffset) do nothing here. The labeled and optional write variants drop
 * their labels and call the plain writes, and multi-byte encoders go through writeByte, so
 * subclass overrides see every value. endSegment requires 4-byte alignment and resets the offset,
 * and alignTo adds zero padding to reach such boundaries.
 */
package net.rim.protocol.http.content.transcoder.wmls.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * A data stream for writing compiled WMLScript
 */
public class DataWriter {

	// /////////////////////////////////////////////////////////////////////////
	// Public Constructor / Methods

	protected DataWriter() {
	}

	/**
	 * Creates a <code>DataWriter</code>
	 * 
	 * @param out
	 *            <code>DataOutputStream</code> to write output to
	 * @param littleEndian
	 *            if true then this <code>DataWriter</code> will write its
	 *            numbers in little endian order. If false it will write the
	 *            numbers in big endian
	 */
	public DataWriter(DataOutputStream out, boolean littleEndian) {
		// Setup goes through the overridable init, so createWriter can build a subclass with the
		// no-argument constructor and initialize it in the same way.
		init(out, littleEndian, null);
	}

	/**
	 * Compares an offset and throws an <code>IOException</code> if the offset
	 * check fails
	 * 
	 * @param calculatedOffset
	 *            the calulated offset
	 * @param label
	 *            name to identify that tests this offset
	 */
	public void checkOffset(int calculatedOffset, String label) {
		// Same check as the reader's: a mismatch becomes an undeclared IOException naming the
		// label and both offsets in hex.
		if (_offset != calculatedOffset) {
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
	 * closes this stream
	 * 
	 * @throws <code>IOException</code>
	 * @see DataOutputStream#close()
	 */
	public void close() throws IOException {
		out.close();
	}

	/**
	 * Tell whether this stream is just counting bytes rather than actually
	 * outputting them.
	 * 
	 * @return true if this stream just counting bytes, false otherwise
	 */
	public boolean isCounting() {
		// Always false here; SizeCounter returns true.
		return false;
	}

	/**
	 * Creates a stream that dumps detailed diagnostic information
	 * 
	 * @param out
	 *            <code>DataOutputStream</code> to write to
	 * @param littleEndian
	 *            if true then little endian order, false otherwise
	 * @param err
	 *            where the dump is printed
	 */
	public static DataWriter createWriter(DataOutputStream out,
			boolean littleEndian, PrintStream err) {
		// The subclass is built with its no-argument constructor and then initialized. Its init
		// override keeps err and creates the dump buffers; this base class does not use err.
		DataWriter detailedStream = new HexDumpWriter();
		detailedStream.init(out, littleEndian, err);
		return detailedStream;
	}

	/**
	 * Tells you the current offset in bytes.
	 * 
	 * @return the current offset in bytes
	 */
	public int getOffset() {
		return _offset;
	}

	/**
	 * isMarker condition
	 * 
	 * @return the <code>markerEnabled</code> member
	 */
	public boolean isMarkerEnabled() {
		return markerEnabled;
	}

	/**
	 * No-op; indents the dump in subclasses
	 */
	public void indent() {
	}

	/**
	 * Initializes this stream
	 * 
	 * @param out
	 *            <code>DataOutputStream</code> to write to
	 * @param littleEndian
	 *            sets little endian order if true, false indicates big endian
	 *            order
	 * @param err
	 *            where to print diagnostic information, unused here
	 */
	protected void init(DataOutputStream out, boolean littleEndian, PrintStream err) {
		// The base class ignores err; only HexDumpWriter's init stores it.
		this.out = out;
		this.littleEndian = littleEndian;
	}

	/**
	 * Marks the end of a segment; the offset must be 4-byte aligned and is
	 * reset to zero
	 * 
	 * @param labelFor4Bytes
	 *            the label of the segment end
	 */
	public void endSegment(String labelFor4Bytes) {
		// Only the low two bits are tested: offset 12 passes and 14 throws. Resetting to zero
		// makes later offsets relative to the start of the next segment.
		if ((_offset & 0x03) != 0) {
			throw sneakyThrow(new IOException(TranscoderLogger
					.getResource("OUTPUT_STREAM_OFFSET_4BYTE")));
		}
		_offset = 0;
	}

	/**
	 * helper method to to determine if user created markers
	 * 
	 * @param enabled
	 *            the <code>boolean</code> to set markerEnabled to
	 */
	public void setMarkerEnabled(boolean enabled) {
		markerEnabled = enabled;
	}

	/**
	 * No-op; unindents the dump in subclasses
	 */
	public void unindent() {
	}

	/**
	 * @see DataOutputStream#write(byte[])
	 * @throws <code>IOException</code>
	 */
	public void write(byte b[]) throws IOException {
		// Each byte goes through writeByte, so a subclass override sees it and the offset grows by
		// one per byte.
		for (int i = 0; i < b.length; i++) {
			writeByte(b[i]);
		}
	}

	/**
	 * Writes every character of the array
	 * @throws <code>IOException</code>
	 */
	public void write(char c[]) throws IOException {
		for (int i = 0; i < c.length; i++) {
			writeChar(c[i]);
		}
	}

	/**
	 * Writes an optional head label before a variable length label for
	 * debugging. This is a no-op for this case.
	 * 
	 * @param label
	 *            the label to add to the head of the label of this
	 *            <code>DataWriter</code>
	 */
	public void label(String label) {
		// no-op
	}

	/**
	 * Appens a variable length label to this <code>DataWriter</code> that is
	 * used for debugging. This is a no-op for this case.
	 * 
	 * @param label
	 *            the string to append to the <code>DataWriter</code>.
	 * @param add
	 *            one character to add after the label
	 */
	public void labelChar(String label, char add) {
		// no-op
	}

	/**
	 * @see DataOutputStream#writeByte(int)
	 * @param v writes the byte that is the eight low-order bits of the argument <code>v</code>
	 * @throws IOException
	 */
	public void writeByte(int v) throws IOException {
		// The offset is counted before the stream write.
		_offset += 1;
		out.writeByte(v);
	}

	/**
	 * @see DataWriter#writeByte(int)
	 * @param v the byte to write out to the stream
	 * @param label the label to tag on to the byte that helps identify its functionality
	 * @throw IOException on I/O error
	 */
	public void writeLabeledByte(int v, String label) throws IOException {
		writeByte(v);
	}

	/**
	 * Writes a byte with an optional label, used for debugging only.
	 * 
	 * @param v The byte to write out to the stream
	 * @param label the label to tag on to the byte that helps identify its functionality
	 * @param doneExplicit whether the value is also shown in the label
	 * @throw IOException on I/O error
	 */
	public void writeOptionalByte(int v, String label, boolean doneExplicit)
			throws IOException {
		writeByte(v);
	}

	/**
	 * Writes a two-byte character
	 * @param v as the character to write out
	 * @throw IOException on I/O error
	 */
	public void writeChar(int v) throws IOException {
		// DataOutputStream.write(int) keeps only the low 8 bits, so v and v >> 8 supply the two
		// bytes; little-endian 0x1234 is written as 34 12.
		_offset += 2;

		if (littleEndian) {
			out.write(v);
			out.write((v >> 8));
		} else {
			out.writeChar(v);
		}
	}

	/**
	 * Writes a character with a label, used for debugging only
	 * 
	 * @see DataWriter#writeChar(int)
	 * @param v as the character to write
	 * @param p as the label of that character
	 * @throw IOException on I/O error
	 */
	public void writeLabeledChar(int v, String p) throws IOException {
		writeChar(v);
	}

	/**
	 * Begin a new section without an explicit length
	 * 
	 * @param sectionName the name of a new section
	 */
	public void beginSection(String sectionName) {
		// Do nothing
	}

	/**
	 * Begins a new section with an explicit length
	 * 
	 * @param sectionName the name of a new section
	 * @param length the length of the section
	 */
	public void beginSectionWithLength(String sectionName, int length) {
		// Do nothing
	}

	/**
	 * Writes a 32 bit integer
	 */
	public void writeInt(int v) throws IOException {
		// Low byte first: 0x11223344 becomes 44 33 22 11.
		_offset += 4;

		if (littleEndian) {
			out.write(v);
			out.write((v >> 8));
			out.write((v >> 16));
			out.write((v >> 24));
		} else {
			out.writeInt(v);
		}
	}

	/**
	 * Writes an integer with a label, used for debugging only.
	 * 
	 * @param v the integer to write out to the stream
	 * @param p the label to tag on to the integer that helps identify its functionality
	 * @throw IOException on I/O error
	 */
	public void writeLabeledInt(int v, String p) throws IOException {
		writeInt(v);
	}

	/**
	 * Optional label that is added for debugging purposes.
	 * @see DataWriter#writeInt(int)
	 * @param v the integer to write out to the stream
	 * @param p the label to tag on to the integer that helps identify its functionality
	 * @param markerEnabled whether the value is also shown in the label
	 * @throw IOException on I/O error
	 */
	public void writeOptionalInt(int v, String p, boolean markerEnabled)
			throws IOException {
		writeInt(v);
	}

	/**
	 * Writes out the line buffer
	 */
	public void flushLine() {
		// Do nothing
	}

	/**
	 * Runs flushline and writes the string to this stream
	 * 
	 * @param v the string to write
	 */
	public void writeln(String v) {
		// Do nothing
	}

	/**
	 * Writes all eight bytes of the argument <code>v</code> in the byte order
	 * of this stream
	 * 
	 * @param v a value to write
	 * @throws IOException any I/O exceptions thrown
	 */
	public void writeLong(long v) throws IOException {
		_offset += 8;

		if (littleEndian) {
			// Each shift moves the next byte into the low 8 bits; write keeps only those, so the
			// sign bits brought in by >> do no harm.
			out.write((byte) (v));
			out.write((byte) (v >> 8));
			out.write((byte) (v >> 16));
			out.write((byte) (v >> 24));
			out.write((byte) (v >> 32));
			out.write((byte) (v >> 40));
			out.write((byte) (v >> 48));
			out.write((byte) (v >> 56));
		} else {
			out.writeLong(v);
		}
	}

	/**
	 * Writes a <code>long</code> with a label
	 * 
	 * @param v the <code>long</code> value to write
	 * @param label an associated label
	 * @see DataWriter#writeLong(long)
	 * @throws IOException any I/O exceptions thrown
	 */
	public void writeLabeledLong(long v, String label) throws IOException {
		writeLong(v);
	}

	/**
	 * Writes an integer as a variable number of 7-bit groups
	 * 
	 * @see DataWriter#writeInt(int)
	 */
	public void writeVarInt(int v) throws IOException {
		if (littleEndian) {
			// Little-endian emits the low 7 bits first and sets 0x80 on every byte but the last.
			// The unsigned shift makes negative values end after five bytes. For example, 300
			// (0x12C) gives 0xAC and then 300 >>> 7 = 2, so the output is AC 02.
			while ((v & ~0x7f) != 0) {
				writeByte(((v & 0x7f) | 0x80));
				v >>>= 7;
			}
			writeByte(v & 0x7f);
		} else {
			// Big-endian emits groups from most to least significant and skips leading zero
			// groups. Once one group is written, wroteHighByte forces every lower group out, even
			// a zero group. The top group holds only bits 28 to 31, and the encoding uses at most
			// five bytes.
			boolean wroteHighByte = false;

			// 28..31
			if ((v & 0xF0000000) != 0) {
				wroteHighByte = true;
				writeByte(0x80 | ((v >> 28) & 0x7F));
			}

			// 21..27
			if (((v & 0xFE00000) != 0) || wroteHighByte) {
				wroteHighByte = true;
				writeByte(0x80 | ((v >> 21) & 0x7F));
			}

			// 14..20
			if (((v & 0x1FC000) != 0) || wroteHighByte) {
				wroteHighByte = true;
				writeByte(0x80 | ((v >> 14) & 0x7F));
			}

			// 7..13
			if (((v & 0x00003F80) != 0) || wroteHighByte) {
				// For example, 300 has bits in 7 to 13 (300 >> 7 = 2), so 0x82 is written,
				// followed by 300 & 0x7F = 0x2C, giving 82 2C.
				wroteHighByte = true;
				writeByte(0x80 | ((v >> 7) & 0x7F));
			}

			writeByte(v & 0x7F);
		}
	}

	/**
	 * @see DataWriter#writeVarInt(int)
	 */
	public void writeOptionalVarInt(int v, String label, boolean markerEnabled)
			throws IOException {
		writeVarInt(v);
	}

	/**
	 * Writes the low 16 bits as a variable number of 7-bit groups
	 * 
	 * @see DataWriter#writeVarInt(int)
	 */
	public void writeVarShort(int v) throws IOException {
		// After masking, the value has at most 16 bits, so the encoding takes one to three bytes.
		v &= 0x0000FFFF;

		if (littleEndian) {
			while ((v & ~0x7f) != 0) {
				writeByte(((v & 0x7f) | 0x80));
				v >>>= 7;
			}
			writeByte(v & 0x7f);
		} else {
			boolean wroteHighByte = false;

			// 14..15
			if (((v & 0x1FC000) != 0) || wroteHighByte) {
				wroteHighByte = true;
				writeByte(0x80 | ((v >> 14) & 0x7F));
			}

			// 7..13
			if (((v & 0x00003F80) != 0) || wroteHighByte) {
				wroteHighByte = true;
				writeByte(0x80 | ((v >> 7) & 0x7F));
			}

			writeByte(v & 0x7F);
		}
	}

	/**
	 * @see DataWriter#writeVarShort(int)
	 * @throw IOException if I/O error occurs
	 */
	public void writeOptionalVarShort(int v, String label, boolean markerEnabled)
			throws IOException {
		writeVarShort(v);
	}

	/**
	 * Note an offset of the item on a write. Overridden by HexDumpWriter
	 * 
	 * @param offset the adjustment to the current offset
	 * @param size the size of the thing
	 */
	public void noteOffset(int offset, int size) {
		// Do nothing
	}

	/**
	 * @see DataWriter#writeInt(int)
	 * @param s The short value to output
	 * @throw IOException if I/O error occurs
	 */
	public void writeShort(int s) throws IOException {
		_offset += 2;

		// Low byte first in little-endian: 0x0102 is written as 02 01.
		if (littleEndian) {
			out.write(s);
			out.write((s >> 8));
		} else {
			out.writeShort(s);
		}
	}

	/**
	 * Writes its argument as short, with a label
	 * @see DataWriter#writeShort(int)
	 * @throw IOException if I/O error occurs
	 */
	public void writeLabeledShort(int v, String p) throws IOException {
		writeShort(v);
	}

	/**
	 * Writes a short with an optional label, used for debugging only.
	 * 
	 * @see DataWriter#writeShort(int)
	 */
	public void writeOptionalShort(int v, String p, boolean markerEnabled)
			throws IOException {
		writeShort(v);
	}

	/**
	 * Writes zero bytes until the offset is a multiple of the alignment
	 * 
	 * @param alignment
	 * @return alignedLength the number of bytes written
	 * @throw IOException if I/O error occurs
	 */
	public int alignTo(int alignment) throws IOException {
		// Same power-of-two rounding as readPadding: offset 13 with alignment 4 needs (16 - 13) =
		// 3 zero bytes. The flushLine and writeln calls do nothing here; in HexDumpWriter they put
		// the padding on its own dump line tagged "slack".
		int alignmentMask = alignment - 1;
		int unalignedOffset = _offset;
		int alignedLength = (((unalignedOffset + alignmentMask) & (~alignmentMask)) - unalignedOffset);
		if (alignedLength > 0) {
			flushLine();
		}
		for (int i = alignedLength; i > 0; --i) {
			writeByte(0);
		}
		if (alignedLength > 0) {
			writeln("slack");
		}

		return alignedLength;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Same unchecked rethrow as in DataReader; it never returns normally.
		throw (T) thrown;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Data members
	private DataOutputStream out;
	/**
	 * Stored only for callers through the getter and setter; the write methods here do not read
	 * it.
	 */
	private boolean markerEnabled;
	private boolean littleEndian;

	/**
	 * Protected so subclasses such as SizeCounter can advance the count without writing anything.
	 */
	protected int _offset;
}
