/*
 * Percent-encodes strings in two ways. encode escapes a fixed set of ASCII characters, and
 * encodeNonUSASCII writes non-ASCII characters as UTF-8 bytes and escapes spaces. Both trim the
 * input first, and both emit each byte as "%" plus two uppercase hex digits.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.BitSet;

/**
 * An encoder for urls.  This roughly encodes according to the rules of the RFC for URLs, but more simply.
 */
public class URIEncoderUtil {

	/**
	 * Characters above 255 read as unset, so encode leaves them unchanged.
	 */
	static final BitSet mark = new BitSet(256);

	/**
	 * Static constructor to initialize all the bit sets.
	 */
	static {
		// The escaped set: braces, brackets, angle brackets, bar, tilde, hash, caret, space,
		// backslash, backquote and double quote.
		mark.set('{');
		mark.set('}');
		mark.set('[');
		mark.set(']');
		mark.set('<');
		mark.set('>');
		mark.set('|');
		mark.set('~');
		mark.set('#');
		mark.set('^');
		mark.set(' ');
		mark.set('\\');
		mark.set('`');
		mark.set('"');
	}

	/**
	* Simply encode the path, escaping the marked characters.
	* @param s The string to encode.
	* @return The encoded string.
	***********************************************************************************/
	public static String encode(String s) {

		/* Check if there is anything to do.
		 */
		if ((s == null) || (s.length() == 0)) {
			// Null and empty input come back unchanged.
			return s;
		}

		// Leading and trailing whitespace is removed, so " a b " becomes "a%20b".
		s = s.trim();
		int len = s.length();
		
		StringBuilder out = new StringBuilder(len);
		char c;
		for (int i = 0; i < len; i++) {
			c = s.charAt(i);
			// For example, '#' (0x23) becomes "%23".
			if (mark.get(c)) {
				/* It must be escaped so write it out as a byte
				 */
				writeByte(out, c);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	* Encode the non US-ASCII characters as UTF-8, and the spaces.
	* @param s The string to encode.
	* @return The encoded string.
	***********************************************************************************/
	public static String encodeNonUSASCII(String s) {

		/* Check if there is anything to do.
		 */
		if ((s == null) || (s.length() == 0)) {
			return s;
		}

		s = s.trim();
		int len = s.length();
		StringBuilder out = new StringBuilder(len);
		char c;

		for (int i = 0; i < len; i++) {
			c = s.charAt(i);
			// A valid surrogate pair is combined into one code point, and i skips its low half. A
			// lone surrogate falls to the next branch as a three-byte sequence.
			if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(s.charAt(i + 1))) {
				writeUTF8Char(out, Character.toCodePoint(c, s.charAt(++i)));
			}
			else if (c > 0x7F) {
				/* Its not USASCII so write it out as UTF-8
				 */
				writeUTF8Char(out, c);
			}
			else if (c == ' ') {
				// A space becomes "%20".
				writeByte(out, c);
			}
			else {
				// Other ASCII characters, including '%', pass through unchanged.
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Writes the next byte encoded.
	 */
	private static void writeByte(StringBuilder sb, int i) {
		// add a "%" character.
		sb.append('%');
		// with two hex digits
		sb.append(Character.toUpperCase(Character.forDigit((i >> 4) & 0x0f, 16)));
		// forDigit gives lowercase letters, hence the upper-casing. For example, 0xE9 gives "%E9".
		sb.append(Character.toUpperCase(Character.forDigit(i & 0x0f, 16)));
	}

	/**
	* Writes the character out as percent-encoded UTF-8 bytes.
	**********************************************************************/
	private static void writeUTF8Char(StringBuilder sb, int value) {
		int combine;
		if (value <= 0x007F) {
			writeByte(sb, value);
		}
		else if (value <= 0x07FF) {
			// Two-byte form. For example, U+00E9: 0xE9 >> 6 = 3 gives 0xC3, and 0xE9 & 0x3F = 0x29
			// gives 0xA9, so the output is "%C3%A9".
			combine = value >> 6;
			writeByte(sb, 0xC0 | combine);
			// now the low byte only
			combine = value & 0x3F;
			writeByte(sb, 0x80 | combine);

		}
		else if (value <= 0xFFFF) {
			// Three-byte form. For example, U+20AC gives 0xE2, then 0x82, then 0xAC.
			int temp = value >> 12;
			writeByte(sb, 0xE0 | temp);
			temp = value >> 6;
			temp &= 0x3F;
			writeByte(sb, 0x80 | temp);
			temp = value & 0x3F; // and against 111111 to get the last 6 bits;
			writeByte(sb, 0x80 | temp);
		}
		else {
			// Four-byte form. UC holds bits 16 and up; its top bits go to the lead byte, and its
			// low two bits join bits 12 to 15. For example, U+1F600 gives "%F0%9F%98%80".
			int UC = value >> 16;
			writeByte(sb, 0xF0 | (UC >> 2));
			writeByte(sb, 0x80 | ((UC & 0x3) << 4) | ((value >> 12) & 0xF));
			writeByte(sb, 0x80 | ((value >> 6) & 0x3F));
			writeByte(sb, 0x80 | (value & 0x3F));
		}
	}


}
