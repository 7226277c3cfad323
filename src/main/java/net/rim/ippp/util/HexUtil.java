/*
 * Static helpers that turn a byte range into text, either signed decimal values or two-digit
 * uppercase hex, with an optional separator and a newline every wrapAt bytes. A decoder also turns
 * hex into UTF-16LE text. Every hex formatter delegates to formatHex, and the overloads without
 * offset and length cover the whole array. A wrap of 0 means no wrapping.
 */
package net.rim.ippp.util;

import java.io.UnsupportedEncodingException;

public class HexUtil {

	public static StringBuffer toByteString(byte[] p_buffer) {
		return toByteString(p_buffer, 0, p_buffer.length, 0);
	}

	public static StringBuffer toByteString(byte[] p_buffer, int p_wrapAt) {
		return toByteString(p_buffer, 0, p_buffer.length, p_wrapAt);
	}

	public static StringBuffer toByteString(byte[] p_buffer, int p_offset,
			int p_length, int p_wrapAt) {

		StringBuffer hexStrNoSpaces = new StringBuffer();
		int end = p_length + p_offset;
		int wrapCounter = 0;

		for (int i = p_offset; i < end; i++) {
			// Appends the signed decimal value, so byte 0xFF shows as -1; each value is followed
			// by a dot, or by a newline when the wrap count is reached.
			hexStrNoSpaces.append(p_buffer[i]);
			if (p_wrapAt != 0 && p_wrapAt == ++wrapCounter) {
				hexStrNoSpaces.append('\n');
				wrapCounter = 0;
			} else {
				hexStrNoSpaces.append('.');
			}
		}

		return hexStrNoSpaces;
	}

	public static StringBuffer toSpacedHexWrapped(byte[] p_buffer) {
		return toSpacedHexWrapped(p_buffer, 0, p_buffer.length, 0);
	}

	public static StringBuffer toSpacedHexWrapped(byte[] p_buffer, int p_wrapAt) {
		return toSpacedHexWrapped(p_buffer, 0, p_buffer.length, p_wrapAt);
	}

	public static StringBuffer toSpacedHex(byte[] p_buffer, int p_offset,
			int p_length) {
		return formatHex(p_buffer, p_offset, p_length, Character.valueOf(' '), 0);
	}

	public static StringBuffer toSpacedHexWrapped(byte[] p_buffer,
			int p_offset, int p_length, int p_wrapAt) {
		return formatHex(p_buffer, p_offset, p_length, Character.valueOf(' '),
				p_wrapAt);
	}

	public static StringBuffer toHexWrapped(byte[] p_buffer) {
		return toHexWrapped(p_buffer, 0, p_buffer.length, 0);
	}

	public static StringBuffer toHexWrapped(byte[] p_buffer, int p_wrapAt) {
		return toHexWrapped(p_buffer, 0, p_buffer.length, p_wrapAt);
	}

	public static StringBuffer toHex(byte[] p_buffer, int p_offset, int p_length) {
		return formatHex(p_buffer, p_offset, p_length, null, 0);
	}

	public static StringBuffer toHexWrapped(byte[] p_buffer, int p_offset,
			int p_length, int p_wrapAt) {
		return formatHex(p_buffer, p_offset, p_length, null, p_wrapAt);
	}

	public static StringBuffer toDottedHex(byte[] p_buffer, int p_offset,
			int p_length) {
		return formatHex(p_buffer, p_offset, p_length, Character.valueOf('.'), 0);
	}

	public static StringBuffer toDottedHexWrapped(byte[] p_buffer) {
		return toDottedHexWrapped(p_buffer, 0, p_buffer.length, 0);
	}

	public static StringBuffer toDottedHexWrapped(byte[] p_buffer, int p_wrapAt) {
		return toDottedHexWrapped(p_buffer, 0, p_buffer.length, p_wrapAt);
	}

	public static StringBuffer toDottedHexWrapped(byte[] p_buffer,
			int p_offset, int p_length, int p_wrapAt) {
		return formatHex(p_buffer, p_offset, p_length, Character.valueOf('.'),
				p_wrapAt);
	}

    public static String decodeHex(String hexString) {
        // decodes a hex string of UTF-16LE bytes

        if (hexString == null)     return null;

        int nLen = hexString.length();
        if (nLen == 0)	{ 
            return "";
        }

        // Expects an even count of hex digits, two per byte; for example 4100 gives bytes 0x41
        // 0x00, which decode as A.
        byte data[] = new byte[nLen/2];
        for(int i = 0; i < nLen; i += 2) {
            data[i/2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }

        try {
	            // UTF-16LE is a charset every Java platform must support, so the null return below
	            // is not reached on a standard JVM.
	            return new String(data, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
	private static StringBuffer formatHex(byte[] p_buffer, int p_offset,
			int p_length, Character p_seperator, int p_wrapAt) {

		StringBuffer hexStrNoSpaces = new StringBuffer();
		int end = p_length + p_offset;
		String nextString;
		int wrapCounter = 0;

		for (int i = p_offset; i < end; i++) {
			// Bytes widen to int with sign, so negative bytes give eight digits and positive ones
			// one or two.
			nextString = Integer.toHexString(p_buffer[i]).toUpperCase();

			switch (nextString.length()) {
			case 1:
				hexStrNoSpaces.append('0');
				hexStrNoSpaces.append(nextString);
				break;
			case 2:
				hexStrNoSpaces.append(nextString);
				break;
			// Keeps the last two digits: byte -128 gives FFFFFF80 and becomes 80, while byte 5
			// goes through case 1 and becomes 05.
			case 8:
				hexStrNoSpaces.append(nextString.substring(6));
				break;
			}

			// At the wrap point a newline replaces the separator, so with a space and wrap 4 the
			// output reads 01 02 03 04, then a newline, then 05. The last byte still gets a
			// trailing separator unless it ends a row.
			if (p_wrapAt != 0 && p_wrapAt == ++wrapCounter) {
				hexStrNoSpaces.append('\n');
				wrapCounter = 0;
			} else if (p_seperator != null) {
				hexStrNoSpaces.append(p_seperator);
			}
		}

		return hexStrNoSpaces;
	}

}
