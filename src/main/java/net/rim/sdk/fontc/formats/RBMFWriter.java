package net.rim.sdk.fontc.formats;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.sdk.fontc.AbstractFontWriter;
import net.rim.sdk.fontc.Font;
import net.rim.sdk.fontc.Glyph;

/**
 * Writes a font in the RBMF bitmap font format.
 * "Rows" of 256 glyphs are written as separate chunks; empty rows are skipped. <BR>
 * The format of the file is as follows:<BR> 
 * "RBMF2002a" followed by 0x1a as a 10-byte signature<BR> 
 * ["head" chunk: style, height, ascent, descent, leading] 
 * ["rowd" chunk for each non-empty row] 
 */
public class RBMFWriter extends AbstractFontWriter {
	static final byte[] SIGNATURE = new byte[] {(byte) 'R', (byte) 'B', (byte) 'M', (byte) 'F',
			(byte) '2', (byte) '0', (byte) '0', (byte) '2', (byte) 'a', 0x1a};
	static final byte[] SIGNATURE_HEAD = new byte[] {(byte) 'h', (byte) 'e', (byte) 'a', (byte) 'd'};
	static final byte[] SIGNATURE_ROWD = new byte[] {(byte) 'r', (byte) 'o', (byte) 'w', (byte) 'd'};
	
	DataOutputStream _w;
	Font _font;

	public RBMFWriter(Font f, OutputStream os, String streamName) {
		super(f, os, streamName);
		_w = new DataOutputStream(os);
		_font = f;
	}

	public void writeFont() throws IOException {
		writeSignature(_w);
		writeHeader(_w);
		// Each pass covers the 256 codes sharing one high byte; i=0x12 starts at 0x1200.
		for (int i = 0x0; i < 256; i++) {
			writeRowData(_w, (char) (i << 8));
		}
	}

	
	/**
	 * Writes the glyph for this character 
	 */
	void writeCharBitmap(DataOutputStream w, char c) throws IOException {
		Glyph g = _font.getGlyph(c);
		byte[] b = serializeGlyph(g);
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				w.writeByte(b[i]);
			}
		}
	}

	/**
	 * Returns an array with byte data, or null if there is no glyph.
	 */
	byte[] serializeGlyph(Glyph g) {
		if (g == null) {
			return null;
		}
		int x = g.getX();
		int y = g.getY();
		int width = g.getWidth();
		int height = g.getHeight();
		final int headersize = 4;
		// Bytes per column, height rounded up to whole bytes; height 10 gives 2.
		final int subheight = (height + 7) >> 3;
		byte[] out = new byte[width * subheight + headersize];

		int pos = 0;
		if (headersize == 1) {
			out[pos++] = (byte) g.getAdvance();
		} else {
			out[pos++] = (byte) g.getAdvance();
			// Packs x into bits 0-4 and the low 3 bits of y into bits 5-7; fields overlap unless
			// x, y and width are below 32.
			out[pos++] = (byte) ((x << 0) | (y << 5));
			// High bits of y in bits 0-1, width in bits 2-6, lowest bit of height in bit 7.
			out[pos++] = (byte) ((y >> 3) | (width << 2) | (height << 7));
			out[pos++] = (byte) (height >> 1);
		}

		// Bit i of dataCol[j] is pixel (i, j); columns are emitted left to right, row 0 in bit 0
		// of the first byte.
		long[] dataCol = g.getDataColumnwiseLong();
		long run = 0x1; // current bit being queried
		for (int i = 0; i < width; i++) {
			int col = 0x0;
			for (int j = 0; j < height; j++) {
				col |= (((dataCol[j] & run) != 0 ? 1 : 0) << j);
			}
			run <<= 1;
			for (int j = 0; j < subheight; j++) {
				out[pos++] = (byte) ((col >>> (j << 3)) & 0xff);
			}
		}
		return out;
	}

	

	void writeHeader(DataOutputStream w) throws IOException {
		// 2 bytes of style plus 4 single bytes.
		final int length = 6;
		w.write(SIGNATURE_HEAD);
		w.writeInt(length);
		w.writeShort(_font.getStyle());
		w.writeByte(_font.getHeight());
		w.writeByte(_font.getAscent());
		w.writeByte(_font.getDescent());
		w.writeByte(_font.getLeading());
	}

	void writeRowData(DataOutputStream w, char high1) throws IOException {
		// Rows with nothing to write produce no chunk at all.
		if (_font.isExtentEmpty(high1)) {
			return;
		}
		char first = (char) (high1 + 0x00);
		char last = (char) (high1 + 0xff);
		// Trailing codes without a glyph are left out; the chunk ends at its last defined glyph.
		while (_font.getGlyph(last) == null) {
			last--;
		}
		valueOf(high1).substring(0, 2);
		//
		// Compute size of data
		int length = 2 + 2 * (last - first + 1);
		for (char on = first; on <= last; on++) {
			Glyph g = _font.getGlyph(on);
			length += getEncodedLength(g);
		}
		w.write(SIGNATURE_ROWD);
		w.writeInt(length);

		// row index and low byte of the last character
		w.writeByte(high1 >> 8);
		w.writeByte(last & 0xff);

		// Offsets are relative to the first glyph's data; a missing glyph takes the same offset as
		// the next one, e.g. sizes 10, 0, 14 give 0, 10, 10.
		int offset = 0;
		for (char on = first; on <= last; on++) {
			w.writeShort(offset);
			Glyph g = _font.getGlyph(on);
			offset += getEncodedLength(g);
		}
		for (char on = first; on <= last; on++) {
			writeCharBitmap(w, on);
		}
	}

	private int getEncodedLength(Glyph g) {
		if (g == null) {
			return 0;
		}
		int headersize = 4;
		final int subheight = (g.getHeight() + 7) >> 3;
		return g.getWidth() * subheight + headersize;
	}

	void writeSignature(DataOutputStream w) throws IOException {
		w.write(SIGNATURE);
	}

	String valueOf(char c) {
		int ic = c & 0xffff;
		String v = ("0000" + Integer.toString(ic, 16));
		return v.substring(v.length() - 4);
	}



}
