package net.rim.sdk.fontc.formats;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.sdk.fontc.AbstractFontWriter;
import net.rim.sdk.fontc.Font;
import net.rim.sdk.fontc.Glyph;

/**
 * Writes out a Windows version 2.0 bitmap font file covering characters 0x20 to 0xff.
 */

public class Win2Writer extends AbstractFontWriter {
	private short _ver; /* Font resource version, 0200h = version 2.0 */
	private int _size; /* Size of the entire file in bytes */
	private String _copyright; /* Copyright notice (60 characters) */
	private short _type; /* Font type: 0 - bitmap. */
	private short _points; /* Point size. */
	private short _vRes; /* Vertical resolution. */
	private short _hRes; /* Horizontal resolution. */
	private short _ascent; /* Font ascent. */
	private short _internalLeading;
	private short _externalLeading;
	private byte _italic; /* Nonzero if an italic font. */
	private byte _underline; /* Nonzero if an underlined font. */
	private byte _strikeOut; /* Nonzero if a strikeout font. */
	private short _weight; /* Font weight. */
	private byte _charSet; /* Character set of font: 0 - ANSI. */
	private short _width; /* If zero, the font is proportional. */
	private short _height; /* Font overall height. */
	private byte _pitchAndFamily;
	private short _avgWidth; /* Average character width. */
	private short _maxWidth; /* Size of the broadest character. */
	private byte _firstChar; /* First character defined in font. */
	private byte _lastChar; /* Last character defined in font. */
	private byte _defaultChar;
	private byte _breakChar;
	private short _widthBytes; /* Total byte width of all character bitmaps. */
	private int _deviceOffset; /* Offset in file to device name (zero for all devices). */
	private int _faceOffset; /* Offset in file to the face name. */
	private int _bitsPointer; /* always 0. */
	private int _bitsOffset; /* Offset in file to begin character definition data */
	private byte _reserved;

	private int HEADER_SIZE = 118;

	ByteArrayOutputStream _bitmaps;
	private String _facename;

	private DataOutputStream _w;
	private Font _font;

	public Win2Writer(Font f, OutputStream os, String streamName) {
		super(f, os, streamName);
		_w = new DataOutputStream(os);
		_font = f;
	}

	private void calc() throws IOException {
		_ver = 0x0200; // 2.0
		_size = 0;
		
		_copyright = "\u00A9 Sample Vendor Corp., 2003";
		_type = 0x0000;
		_points = (short) _font.getHeight();
		_vRes = 72;
		_hRes = 72;
		_ascent = (short) _font.getAscent();
		_internalLeading = 0;
		_externalLeading = 0;
		_italic = (byte) (_font.isItalic() ? 1 : 0);
		_underline = (byte) (_font.isUnderline() ? 1 : 0);
		_strikeOut = 0;
		// Weight 800 for bold, 400 otherwise.
		_weight = (short) (_font.isBold() ? 800 : 400);
		_charSet = 0;
		_width = 0;
		_height = (short) _font.getHeight();
		_pitchAndFamily = 0x0011;
		// Requires a glyph for 'X'.
		_avgWidth = (short) _font.getGlyph('X').getAdvance();
		// Missing glyphs count as 4 pixels wide here and in calcBitmaps, so sizes and table agree.
		for (char c = 0x0020; c <= 0x00ff; c++) {
			Glyph g = _font.getGlyph(c);
			int width = 4; // default width for missing glyphs
			if (g != null) {
				width = g.getAdvance();
			}
			_maxWidth = (short) Math.max(_maxWidth, width);
			// One byte per 8 pixels of advance; advance 9 adds 2.
			_widthBytes += (short) (width + 7 >> 3);
		}
		
		_firstChar = 32;
		_lastChar = (byte) (0xff);
		_defaultChar = (byte) ' ';
		_breakChar = (byte) ' ';
		_deviceOffset = 0;
		// The table holds 4 bytes for each of 224 codes plus one closing entry, so 900 bytes
		// follow the header.
		_faceOffset = HEADER_SIZE + 4 * ((_lastChar & 0xFF) - (_firstChar & 0xFF) + 2) + _widthBytes
				* _height;
		_bitsPointer = 0;
		_bitsOffset = HEADER_SIZE + 4 * ((_lastChar & 0xFF) - (_firstChar & 0xFF) + 2);
		_reserved = 0;

		calcBitmaps();
		_facename = _font.getFamily().getName();

		// Header, table and bitmaps, then the face name with its terminating zero.
		_size = HEADER_SIZE + _bitmaps.size() + (_facename.length() + 1);

	}

	private void calcBitmaps() throws IOException {
		_bitmaps = new ByteArrayOutputStream();

		// character table: width and offset of each character
		int offset = _bitsOffset;
		// Offsets count from the start of the file, beginning at _bitsOffset.
		for (char c = 0x0020; c < 0x0100; c++) {
			Glyph g = _font.getGlyph(c);
			int width = 4;
			if (g != null) {
				width = g.getAdvance();
			}
			int charByteWidth = (width + 7) >> 3;
			writeShort((short) width, _bitmaps); /* width */
			writeShort((short) offset, _bitmaps); /* offset */
			offset += charByteWidth * _height;
		}
		// Closing entry with width 0 points just past the last bitmap.
		int width = 0;
		writeShort((short) width, _bitmaps); /* width */
		writeShort((short) offset, _bitmaps); /* offset */

		int cols = 0;

		// bitmap data, one column of bytes at a time
		for (char c = 0x0020; c < 0x0100; c++) {
			Glyph g = _font.getGlyph(c);
			if (g == null) {
				// A missing glyph gets one blank byte column, matching its width of 4 in the
				// table.
				cols++;
				for (int i = 0; i < _height; i++) {
					_bitmaps.write(0);
				}
			} else {
				byte[] data = g.getDataRowwisePadded();
				int byteWidth = (g.getAdvance() + 7) >> 3;
				for (int i = 0; i < byteWidth; i++) {
					cols++;
					for (int j = 0; j < g.getY(); j++) {
						_bitmaps.write(0);
					}
					for (int j = 0; j < g.getHeight(); j++) {
						_bitmaps.write(data[j * byteWidth + i]);
					}
					for (int j = g.getY() + g.getHeight(); j < _height; j++) {
						_bitmaps.write(0);
					}
				}
			}
		}
	}

	public void writeFont() throws IOException {
		calc();
		writeHeader();

		_bitmaps.writeTo(_w);

		writeString(_facename, _facename.length() + 1);
		// Closes the stream given to the constructor.
		_w.close();
	}

	public void writeHeader() throws IOException {
		writeShort(_ver); /* Font resource version, 0200h = version 2.0 */
		writeInt(_size); /* Size of the entire file in bytes */
		writeString(_copyright, 60); /* Copyright notice (60 characters) */
		writeShort(_type);
		writeShort(_points);
		writeShort(_vRes);
		writeShort(_hRes);
		writeShort(_ascent);
		writeShort(_internalLeading);
		writeShort(_externalLeading);
		writeByte(_italic);
		writeByte(_underline);
		writeByte(_strikeOut);
		writeShort(_weight);
		writeByte(_charSet);
		writeShort(_width);
		writeShort(_height);
		writeByte(_pitchAndFamily);
		writeShort(_avgWidth);
		writeShort(_maxWidth);
		writeByte(_firstChar);
		writeByte(_lastChar);
		writeByte(_defaultChar);
		writeByte(_breakChar);
		writeShort(_widthBytes);
		writeInt(_deviceOffset);
		writeInt(_faceOffset);
		writeInt(_bitsPointer);
		writeInt(_bitsOffset);
		writeByte(_reserved);
	}

	private void writeByte(byte data) throws IOException {
		_w.write(data);
	}

	/**
	 * Multi-byte fields are little-endian; 0x0200 is written as 00 02.
	 */
	private void writeInt(int num) throws IOException {
		_w.write((num) & 0xff);
		_w.write(((num >> 8)) & 0xff);
		_w.write(((num >> 16)) & 0xff);
		_w.write(((num >> 24)) & 0xff);
	}

	private void writeShort(short num) throws IOException {
		_w.write((num) & 0xff);
		_w.write(((num >> 8)) & 0xff);
	}

	private void writeShort(short num, OutputStream out) throws IOException {
		out.write((num) & 0xff);
		out.write(((num >> 8)) & 0xff);
	}

	/**
	 * Always writes exactly length bytes, truncating or padding with zeros; length()+1 gives the
	 * face name a terminating zero.
	 */
	private void writeString(String data, int length) throws IOException {
		if (data.length() > length) {
			data = data.substring(0, length);
		}
		_w.write(data.getBytes("ISO8859-1"));
		for (int i = length - data.length(); i > 0; i--) {
			_w.write(0);
		}
	}

}
