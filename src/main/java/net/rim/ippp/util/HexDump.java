package net.rim.ippp.util;

import net.rim.shared.SharedLogger;

/**
 * Class that dumps hex data into a string. Each row shows the offset, 16 bytes
 * in hex and their printable characters.
 * 
 */
public class HexDump {

	private static final char SPACE = ' ';
	private static final char DOT = '.';
	private static final String NEWLINE = "\r\n";
	private static final String SEPARATOR = "  |  ";

	private static final String[] HEX_TABLE = new String[256];

	private static final int BYTES_PER_ROW = 16;
	private static final int BYTES_PER_GROUP = 16;
	/**
	 * Width of "ff", i.e. 2 characters per byte.
	 */
	private static final int HEX_WIDTH = Integer.toString(0xFF, 16).length();

	private StringBuilder output;
	private byte[] data;
	private int length;

	//
	// Static code to build a simple hexadecimal lookup table.
	//
	static {
		StringBuffer buffer = new StringBuffer(2);
		int len = 0;

		for (int i = 0; i < 256; i++) {

			buffer.setLength(0);
			buffer.append(Integer.toString(i, 16).toUpperCase());
			len = buffer.length();
			for (int j = 0; j < HEX_WIDTH - len; j++)
				buffer.insert(0, '0');
			// Left-padded to two digits, e.g. 10 becomes "0A".
			HEX_TABLE[i] = buffer.toString();
		}

	}

	/**
	 * Convert to a hex dump
	 * 
	 * @param bytes
	 * @return String
	 */
	static public String dump(byte[] bytes) {

		HexDump hexDump = new HexDump(bytes);
		return hexDump.getOutput().toString();
	}

	/**
	 * Construct the hex dump class
	 * 
	 * @param data1
	 */
	public HexDump(byte[] data1) {
		this(data1, null);
	}

	/**
	 * Construct hex dump class
	 * 
	 * @param data1
	 * @param sb
	 */
	public HexDump(byte[] data1, StringBuilder sb) {

		if (data1 == null) {
			// A null buffer throws; an empty one produces no rows and empty output.
			throw new NullPointerException(" " + SharedLogger.getResource("BUFFER_NULL") + " ");
		}

		int myLength = data1.length;
		// Always equals data1.length.
		length = myLength <= data1.length ? myLength : data1.length;
		// A given builder is appended to, so a dump can follow existing text.
		output = sb;
		if (output == null) {
			output = new StringBuilder();
		}

		for (int i = 0; i < myLength; i += BYTES_PER_ROW) {
			// Row offset in six hex digits, e.g. the second row starts "000010 - ".
			output.append(String.format("%06X - ", Integer.valueOf(i)));
			dumpRow(data1, i);
		}

	}

	/**
	 * Dump a row
	 * 
	 * @param data1
	 * @param start
	 */
	private void dumpRow(byte[] data1, int start) {

		if (data1 == null) {
			return;
		}

		// Dump the hex part of the table
		for (int i = start; i < start + 16; i++) {

			// dumpRow assumes 16 bytes per row, matching BYTES_PER_ROW. Past the end it pads with
			// spaces so the character column of a short last row lines up.
			if (i >= length) {
				for (int j = 0; j < HEX_WIDTH; j++)
					output.append(SPACE);
			} else {
				output.append(HEX_TABLE[data1[i] & 0x00FF]);
			}
			output.append(SPACE);
		}

		// Dump the characters part of the table
		output.append(SEPARATOR);
		for (int i = start; i < start + 16; i++) {

			if (i >= length) {

				output.append(SPACE);

			} else {

				// Only 0x21 to 0x7E print as themselves. Space, control bytes and bytes above
				// 0x7F, which are negative here, show as dots.
				if (data1[i] >= 0x21 && data1[i] <= 0x7E) {

					output.append((char) data1[i]);

				} else {

					// Unreadable character
					output.append(DOT);
				}
			}
		}

		output.append(NEWLINE);
	}

	/**
	 * Get the output StringBuilder
	 * 
	 * @return StringBuilder
	 */
	public StringBuilder getOutput() {
		return output;
	}

	/**
	 * Get the hex dump string
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return getOutput().toString();
	}
}
