/*
 * Static helpers that append records to a DataOutputStream for service book application data: a
 * two-byte length of the value, a one-byte tag, then the value. writeString maps text to single
 * bytes and zero-terminates it, writeInt writes a 1, 2 or 4-byte integer, and the TLE variants
 * hand encoding to TLEUtilities. Subclasses call these in sequence on one stream to build a whole
 * payload.
 */
package net.rim.protocol.servicebookpusher.runnable;

import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.formatting.TLEUtilities;
import net.rim.web.server.service.sbp.SBPConstants;

/**
 * <p>
 * BrowserService ServiceBook uses the appData field to contain configuration
 * information is sent to the device. The format for this field is a set of TLV
 * structures consisting of:
 * <p>
 * Length - 2-byte, Big-endian, unsigned (not counting Length or Tag field)
 * <p>
 * Tag - 1=byte
 * <p>
 * Value - 1, 2, 4-byte, Big-endian integer, or byte sequence. Length of
 * sequence is length of TLV minus tag and length lengths.
 * 
 * 
 */
public abstract class AppDataConfigProperty implements SBPConstants {
	protected static void writeString(DataOutputStream os, int tag, String value) throws IOException {
		
		// The char count matches the bytes written because each char becomes exactly one byte,
		// plus one for the terminator; "Hi" is written as 00 03, tag, 48 69 00.
		int len = value.length();
        os.writeShort(len + 1);
		os.writeByte(tag);
		for (int i = 0; i < len; ++i) {
			char c = value.charAt(i);
			// map newline and a few Unicode characters to their single-byte equivalents
			switch (c) {
			case '\n':
				// Newline is sent as carriage return (13).
				c = 13;
				break;
			case 0xA1:
			case 0xA2:
			case 0xA3:
			case 0xA4:
			case 0xA5:
			case 0xA6:
			case 0xA7:
			case 0xA8:
			case 0xA9:
			case 0xAA:
			case 0xAB:
			case 0xAC:
			case 0xAE:
			case 0xAF:
			case 0xB0:
			case 0xB1:
			case 0xB2:
			case 0xB3:
			case 0xB4:
			case 0xB5:
			case 0xB6:
			case 0xB7:
			case 0xB8:
			case 0xB9:
			case 0xBA:
			case 0xBB:
			case 0xBC:
			case 0xBD:
			case 0xBE:
			case 0xBF:
				// Characters in this range are written as their own code, as the default branch
				// does for any other value.
				break;
			
			// Certain Unicode punctuation and letters above 0xFF are mapped to single bytes in the
			// 0x80 to 0x9F range so they survive the one-byte limit below.
			case 8364:
				c = 0x80;
				break;
			case 8216:
				c = 0x91;
				break;
			case 8217:
				c = 0x92;
				break;
			case 8220:
				c = 0x93;
				break;
			case 8221:
				c = 0x94;
				break;
			case 8230:
				c = 0x85;
				break;
			case 8482:
				c = 0x99;
				break;
			case 376: 
				c = 0x9F;
				break;
			case 339:  
				c = 0x9C;
				break;
			
			default:
				break;
			}

			// Anything still above 0xFF cannot fit in a byte and is replaced by '?'; writeByte
			// keeps only the low eight bits of what remains.
			if (c > 0xff)
				c = '?';
			os.writeByte(c);

		}
		// This terminator is the extra byte counted in the length prefix.
		os.writeByte(0);
		
	}
	
	/**
	 * Encodes the string's default-charset bytes through TLEUtilities instead of the
	 * length-tag-value layout used by writeString.
	 */
	protected static void writeTLEString(DataOutputStream os, int tag, String value ) throws IOException {
		TLEUtilities.writeDataField(os, tag, value.getBytes(), 0);
	}

	protected static void writeInt(DataOutputStream os, int tag, int value, int len) throws IOException {
		
		// len selects the value width and any value other than 1 or 2 falls to four bytes;
		// narrower widths keep only the low bits, so 300 with len 1 writes 44.
		switch (len) {
		case 1:
			os.writeShort(1);
			os.writeByte(tag);
			os.writeByte((byte) value);
			break;

		case 2:
			os.writeShort(2);
			os.writeByte(tag);
			os.writeShort((short) value);
			break;

		default:
			os.writeShort(4);
			os.writeByte(tag);
			os.writeInt(value);
			break;
		}
	}

	/**
	 * Hands integer encoding to TLEUtilities rather than the fixed-width layout of writeInt.
	 */
	protected static void writeTLEInt(DataOutputStream os, int tag, int value) throws IOException {
		TLEUtilities.writeIntegerField(os, tag, value, 0, 0);
	}
}
