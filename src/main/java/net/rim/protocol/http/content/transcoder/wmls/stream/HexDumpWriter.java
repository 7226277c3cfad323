/*
 * Writes the same bytes as DataWriter and also prints a hex dump to the PrintStream given to init.
 * Each dump line is built from two buffers. lineBuffer holds a leading space, the 2-byte hex
 * offset where the line starts and the hex of each value written. asciiBuffer holds labels and
 * printable characters. printLine pads the hex part to indentColumn, appends the label text,
 * prints the line and starts a new one at the current offset. A line is flushed when the hex part
 * nears indentColumn, or when a section, segment end or writeln forces it. The buffers only exist
 * after init, which createWriter calls.
 */
package net.rim.protocol.http.content.transcoder.wmls.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An output stream for writing debug-dump information for compiled WMLScript
 * bytestream.
 */
public class HexDumpWriter extends DataWriter {
	
	// /////////////////////////////////////////////////////////////////////////
	// Public Constructor / Methods

	public HexDumpWriter() {
	}

	/**
	 * @see DataWriter#indent()
	 */
	@Override
	public void indent() {
		// Moves the label column right by 2; because checkLineFull also measures against
		// indentColumn, each dump line holds more hex before it breaks.
		indentColumn += 2;
	}

	/**
	 * @see DataWriter#endSegment(String)
	 */
	@Override
	public void endSegment(String labelFor4Bytes) {
		// The superclass resets the offset first, so the line started by flushLine's resetLine
		// carries offset 0000 for the next segment. The segment label is then printed on its own
		// line.
		super.endSegment(labelFor4Bytes);
		flushLine();
		out2.println(labelFor4Bytes);
	}

	/**
	 * @see DataWriter#beginSection(String)
	 */
	@Override
	public void beginSection(String label) {
		beginSectionWithLength(label, 0);
	}

	/**
	 * @see DataWriter#beginSectionWithLength(String, int)
	 */
	@Override
	public void beginSectionWithLength(String label, int len) {
		// Flushes pending output and prints a near-empty spacer line through writeln, then builds
		// the header text, such as "code: 40 bytes" when len is positive.
		flushLine();
		writeln(" ");

		asciiBuffer.append(label);
		asciiBuffer.append(": ");
		if (len > 0) {
			asciiBuffer.append(len);
			asciiBuffer.append(" bytes");
		}

		// With the default column of 28, the 6-character line header is followed by 28 - 5 - 6 =
		// 17 '=' characters and then the section text.
		printLine(indentColumn - 5, EQUALS_LINE);
	}

	/**
	 * 
	 * @see DataWriter#unindent()
	 */
	@Override
	public void unindent() {
		indentColumn -= 2;
	}

	/**
	 * @see DataWriter#flushLine()
	 */
	@Override
	public void flushLine() {
		// Pads the hex part with spaces up to indentColumn so that label text lines up under the
		// same column.
		printLine(indentColumn, SPACES);
	}

	/**
	 * @see DataWriter#write(byte[])
	 */
	@Override
	public void write(byte[] buf) throws IOException {
		int maxI = buf.length;
		for (int i = 0; i < maxI; ++i) {
			// Casting a negative byte to char gives a value above '~', so such bytes show as '.'.
			char c = toPrintable((char) buf[i]);
			asciiBuffer.append(c);
			writeByte(buf[i]);
		}
	}

	/**
	 * @see DataWriter#write(char[])
	 */
	@Override
	public void write(char[] buf) throws IOException {
		int maxI = buf.length;
		for (int i = 0; i < maxI; ++i) {
			char c = toPrintable(buf[i]);
			asciiBuffer.append(c);
			writeChar(buf[i]);
		}
	}

	/**
	 * @see DataWriter#writeByte(int)
	 */
	@Override
	public void writeByte(int b) throws IOException {
		// The hex text goes in before the superclass writes and advances the offset. The line
		// check comes after, so a new line's offset header already includes this byte.
		appendHex(lineBuffer, b, 1);
		super.writeByte(b);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeChar(int)
	 */
	@Override
	public void writeChar(int c) throws IOException {
		// The character is shown as one 4-digit hex value, whatever byte order the stream uses.
		appendHex(lineBuffer, c, 2);
		super.writeChar(c);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeInt(int)
	 */
	@Override
	public void writeInt(int i) throws IOException {
		appendHex(lineBuffer, i, 4);
		super.writeInt(i);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeShort(int)
	 */
	@Override
	public void writeShort(int s) throws IOException {
		appendHex(lineBuffer, s, 2);
		super.writeShort(s);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeLabeledByte(int, String)
	 */
	@Override
	public void writeLabeledByte(int b, String l) throws IOException {
		label(l);
		writeByte(b);
	}

	/**
	 * @see DataWriter#writeLabeledChar(int, String)
	 */
	@Override
	public void writeLabeledChar(int c, String l) throws IOException {
		label(l);
		// The character is also labeled with its decimal code.
		labelChar(Integer.toString(c), ' ');
		writeChar(c);
	}

	/**
	 * @see DataWriter#writeLabeledInt(int, String)
	 */
	@Override
	public void writeLabeledInt(int i, String l) throws IOException {
		label(l);
		writeInt(i);
	}

	/**
	 * @see DataWriter#writeOptionalInt(int, String, boolean)
	 */
	@Override
	public void writeOptionalInt(int i, String l, boolean doneOpt)
			throws IOException {
		// When doneOpt is true, the label is followed by the decimal value; otherwise only the
		// label and a space are added.
		if (doneOpt) {
			label(l);
			labelChar(Integer.toString(i), ' ');
			writeInt(i);
		} else {
			labelChar(l, ' ');
			writeInt(i);
		}
	}

	/**
	 * @see DataWriter#writeOptionalByte(int, String, boolean)
	 */
	@Override
	public void writeOptionalByte(int i, String l, boolean doneOpt)
			throws IOException {
		if (doneOpt) {
			label(l);
			labelChar(Integer.toString(i), ' ');
			writeByte(i);
		} else {
			labelChar(l, ' ');
			writeByte(i);
		}
	}

	/**
	 * @see DataWriter#writeLabeledShort(int, String)
	 */
	@Override
	public void writeLabeledShort(int s, String l) throws IOException {
		label(l);
		writeShort(s);
	}

	/**
	 * @see DataWriter#writeOptionalShort(int, String, boolean)
	 */
	@Override
	public void writeOptionalShort(int i, String l, boolean doneOpt)
			throws IOException {
		if (doneOpt) {
			label(l);
			labelChar(Integer.toString(i), ' ');
			writeShort(i);
		} else {
			labelChar(l, ' ');
			writeShort(i);
		}
	}

	/**
	 * @see DataWriter#writeln(String)
	 */
	@Override
	public void writeln(String label) {
		labelChar(label, ' ');
		flushLine();
	}

	/**
	 * @see DataWriter#writeLong(long)
	 */
	@Override
	public void writeLong(long l) throws IOException {
		appendHex(lineBuffer, l, 8);
		super.writeLong(l);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeLabeledLong(long, String)
	 */
	@Override
	public void writeLabeledLong(long l, String label) throws IOException {
		label(label);
		// The long appears as 16 hex digits in the label text as well as in the hex column.
		appendHex(asciiBuffer, l, 8);
		label(" ");
		writeLong(l);
	}

	/**
	 * @see DataWriter#writeVarShort(int)
	 */
	@Override
	public void writeVarShort(int s) throws IOException {
		// The superclass encoder writes through this class's writeByte, so each encoded byte
		// appears separately in the hex column.
		super.writeVarShort(s);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeVarInt(int)
	 */
	@Override
	public void writeVarInt(int i) throws IOException {
		super.writeVarInt(i);
		checkLineFull();
	}

	/**
	 * @see DataWriter#writeOptionalVarShort(int, String, boolean)
	 */
	@Override
	public void writeOptionalVarShort(int s, String l, boolean doneOpt)
			throws IOException {
		if (doneOpt) {
			label(l);
			labelChar(Integer.toString(s), ' ');
			writeVarShort(s);
		} else {
			labelChar(l, ' ');
			writeVarShort(s);
		}
	}

	/**
	 * @see DataWriter#writeOptionalVarInt(int, String, boolean)
	 */
	@Override
	public void writeOptionalVarInt(int i, String l, boolean doneOpt)
			throws IOException {
		if (doneOpt) {
			label(l);
			labelChar(Integer.toString(i), ' ');
			writeVarInt(i);
		} else {
			labelChar(l, ' ');
			writeVarInt(i);
		}
	}

	/**
	 * @see DataWriter#noteOffset(int, int)
	 */
	@Override
	public void noteOffset(int adjustment, int len) {
		// Shows _offset plus adjustment as len bytes of hex in the label text: at offset 0x10,
		// adjustment 4 and len 2 append "0014 ".
		int offset = _offset + adjustment;
		appendHex(asciiBuffer, offset, len);
	}

	/**
	 * @see DataWriter#label(String)
	 */
	@Override
	public void label(String label) {
		asciiBuffer.append(label);
	}

	/**
	 * labels an object and appends the given character
	 * 
	 * @see DataWriter#labelChar(String, char)
	 */
	@Override
	public void labelChar(String label, char add) {
		asciiBuffer.append(label);
		asciiBuffer.append(add);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Private Data members

	private int indentColumn = DEFAULT_COLUMN;
	/**
	 * Default column where label text starts on each dump line.
	 */
	private static final int DEFAULT_COLUMN = 28;
	/**
	 * The fill strings must be at least as long as the widest gap printLine pads, or substring
	 * throws.
	 */
	private static String SPACES = "                                                                               ";
	private static String EQUALS_LINE = "===============================================================================";
	/**
	 * Static scratch space shared by every instance; 16 characters are enough for an 8-byte value.
	 */
	private static char[] hexBuffer = new char[16];
	private static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private StringBuffer lineBuffer, asciiBuffer;

	/**
	 * The stream that receives the dump.
	 */
	private PrintStream out2;

	// /////////////////////////////////////////////////////////////////////////
	// Private Methods

	/**
	 * @see DataWriter#init(DataOutputStream, boolean, PrintStream)
	 */
	@Override
	protected void init(DataOutputStream out, boolean littleEndian, PrintStream err) {
		// Runs after construction, via createWriter, and must run before any write, since every
		// write uses these buffers.
		super.init(out, littleEndian, err);
		out2 = err;
		lineBuffer = new StringBuffer();
		asciiBuffer = new StringBuffer();

		resetLine();
	}

	private void resetLine() {
		lineBuffer.setLength(0);
		asciiBuffer.setLength(0);
		// The line header is a space, four hex digits and a space: 6 characters, which printLine
		// treats as an empty line. Offsets above 0xFFFF show only their low 16 bits.
		lineBuffer.append(" ");

		// add the current line offset to the line buffer
		appendHex(lineBuffer, _offset, 2);
	}

	private void checkLineFull() {
		// With the default column of 28, one-byte entries add 3 characters each, so the
		// 6-character header plus 7 bytes reaches 27 and the line prints.
		if (lineBuffer.length() >= indentColumn - 1) {
			printLine(indentColumn, SPACES);
		}

	}

	private void printLine(int alignColumn, String fillString) {
		int len = lineBuffer.length();
		// Nothing is printed when neither hex nor label text has been added since the last line.
		if (len == 6) {
			if (asciiBuffer.length() == 0) {
				// nothing but the line offset has been written
				return;
			}
		}
		out2.print(lineBuffer);

		// Padding is added only when the hex part is shorter than the column; a long hex part
		// pushes the labels right.
		if (alignColumn > len) {
			out2.print(fillString.substring(0, alignColumn - len));

		}

		out2.print(asciiBuffer);
		out2.println();

		resetLine();
	}

	/**
	 * Digits are filled from the right, lowest nibble first, and then appended left to right. Only
	 * bytes * 2 digits are kept: 0x1A2 with bytes 2 gives "01A2 ".
	 */
	private void appendHex(StringBuffer buf, long value, int bytes) {
		int lim = bytes * 2;
		int lim0 = lim;
		while (--lim >= 0) {
			int nibble = (int) (value & 0xF);
			hexBuffer[lim] = HEX_DIGITS[nibble];
			value >>= 4;
		}

		for (int i = 0; i < lim0; ++i) {
			char c = hexBuffer[i];
			buf.append(c);
		}
		buf.append(' ');
	}

	private char toPrintable(char ascii) {
		// Only characters from 0x20 to '~' are shown as themselves; all others become '.'.
		if (ascii < 0x20 || ascii > '~') {
			return '.';
		}

		return ascii;
	}
}
