/*
 * Static helpers that write primitive values and strings to an OutputStream, most significant byte
 * first. Floating-point values are written as their raw bit patterns through the integer writers.
 * Each method writes one byte per out.write call and adds no length prefix or terminator.
 */
package net.rim.ippp.util.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides utility methods to help writing primitive data to OutputStreams.
 * These methods write data in big-endian (network) byte order. 
 */
public class PrimitiveWriter {
	public static final void writeBoolean(OutputStream out, boolean v) throws IOException {
		// true is written as the single byte 1, false as 0.
		out.write(v ? 1 : 0);
	}

	public static final void writeByte(OutputStream out, int v) throws IOException {
		out.write(v);
	}

	public static final void writeAsciiString(OutputStream out, String s) throws IOException {
		int len = s.length();
		for (int i = 0; i < len; i++) {
			// The byte cast keeps only the low 8 bits of each char, so each char becomes exactly
			// one byte.
			out.write((byte) s.charAt(i));
		}
	}

	public static final void writeShort(OutputStream out, int v) throws IOException {
		// Only the low 16 bits of v are written; for example 0x1234 gives 0x12 then 0x34.
		out.write((v >>> 8) & 0xff);
		out.write((v >>> 0) & 0xff);
	}

	public static final void writeUtf16String(OutputStream out, String s) throws IOException {
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			// Two bytes per char, high byte first, so "A" (0x0041) becomes 0x00 0x41.
			out.write((c >>> 8) & 0xff);
			out.write((c >>> 0) & 0xff);
		}
	}

	public static final void writeDouble(OutputStream out, double v) throws IOException {
		writeLong(out, Double.doubleToLongBits(v));
	}

	public static final void writeFloat(OutputStream out, float v) throws IOException {
		writeInt(out, Float.floatToIntBits(v));
	}

	public static final void writeInt(OutputStream out, int v) throws IOException {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write((v >>> 0) & 0xff);
	}

	public static final void writeLong(OutputStream out, long v) throws IOException {
		// Eight bytes from the top down: 0x0102030405060708L writes 01 through 08 in that order.
		out.write((int) (v >>> 56) & 0xff);
		out.write((int) (v >>> 48) & 0xff);
		out.write((int) (v >>> 40) & 0xff);
		out.write((int) (v >>> 32) & 0xff);
		out.write((int) (v >>> 24) & 0xff);
		out.write((int) (v >>> 16) & 0xff);
		out.write((int) (v >>> 8) & 0xff);
		out.write((int) (v >>> 0) & 0xff);
	}

	public static final void writeChar(OutputStream out, int v) throws IOException {
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 0) & 0xFF);
	}

}
