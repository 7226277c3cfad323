/*
 * Parses a line-oriented text font description into the given Font: header lines such as "height="
 * and "style=" set the font metrics, and "=" lines open a glyph block. Within a block, "(" and "+"
 * lines set the glyph rectangle and advance, and quoted lines fill its body rows. readFont
 * dispatches on each trimmed line's prefix and keeps the current code, row buffer and geometry as
 * locals. When a block's last row arrives, convertChar turns it into a Glyph stored in the font.
 * "height=" must come before the first block, because it allocates the row buffer.
 */
package net.rim.sdk.fontc.formats;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import net.rim.sdk.CompilerException;
import net.rim.sdk.fontc.AbstractFontReader;
import net.rim.sdk.fontc.Font;
import net.rim.sdk.fontc.Glyph;

/**
 * Class to read in a text font definition and populate a Font object.
 */
public class FontReader extends AbstractFontReader {
	private static String TOKEN_QUOTE = "'";
	private static String TOKEN_EQUALS = "=";
	
	LineNumberReader _lr;
	Font _font;
	/**
	 * Lines read so far; it is bumped before the end-of-input check and reported in every error
	 * thrown.
	 */
	int _line;

	public FontReader(Font f, InputStream is, String streamName) {
		super(f, is, streamName);
		LineNumberReader lr = new LineNumberReader(new InputStreamReader(is));
		_lr = lr;
		_font = f;
	}

	/**
	 * Reads from a reader that the caller has opened and closes; close() is not used then.
	 */
	public FontReader(Font f, LineNumberReader lr, String streamName) {
		super(f, null, streamName);
		_lr = lr;
		_font = f;
	}

	private void error(int num) throws CompilerException {
		String info = "";
		throw new CompilerException("", getStreamName(), _line, num, info);
	}

	private void error(String str) throws CompilerException {
		int code = -2147483646;
		throw new CompilerException("", _font.getFamily().getName(), _line, code, str);
	}

	public void readFont() throws CompilerException, IOException {
		char c = 0;
		String[] in = null;
		// Integer.MIN_VALUE marks a value not given in the current block; for height it makes the
		// block end at the font height instead.
		int x = Integer.MIN_VALUE, y = Integer.MIN_VALUE, width = Integer.MIN_VALUE,
				height = Integer.MIN_VALUE, rFont = Integer.MIN_VALUE;
		// -1 means outside a glyph block; otherwise it is the index of the next body row to fill.
		int row = -1;
		try {
			while (true) {
				String line = _lr.readLine();
				_line++;
				if (line == null) {
					break;
				}
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == ';') {
					// comment or blank line
					if (row != -1) {
						// Glyph body rows must be contiguous, so blank or ';' lines are rejected
						// inside a block.
						error(-2147483643);
					}
				} else if (line.startsWith(TOKEN_QUOTE)) {
					if (row == -1) {
						error(-2147483642);
					}
					// line is a row of the glyph body
					if (!line.endsWith(TOKEN_QUOTE)) {
						error(-2147483636);
					}
					in[row] = line.substring(1, line.length() - 1);
					// Each row is compared with the one before it, so every row must match the
					// first row's length.
					if ((row > 0) && (in[row - 1].length() != in[row].length())) {
						error(-2147483639);
					}
					row++;
					// With "(0,2)(5,7)" the block ends after 7 rows; with no rectangle line and
					// font height 12, it ends after 12 rows.
					if (row == height
							|| ((height == Integer.MIN_VALUE) && (row == _font.getHeight()))) {
						// all rows of this glyph have been read
						convertChar(c, in, x, y, width, height, rFont);
						row = -1;
					}
				} else if (line.startsWith(TOKEN_EQUALS)) {
					if (row != -1) {
						error(-2147483647);
					}
					line = line.substring(1);
					// start of a character block: hex code or "++" for the next character
					if (line.equals("++")) {
						// Takes the previous code plus one; as the first block, "=++" gives code 1
						// because c starts at 0.
						c++;
					} else {
						c = (char) Integer.parseInt(line, 16);
					}
					for (int i = 0; i < in.length; i++) {
						in[i] = null;
					}
					row = 0;
					x = Integer.MIN_VALUE;
					y = Integer.MIN_VALUE;
					width = Integer.MIN_VALUE;
					height = Integer.MIN_VALUE;
					rFont = Integer.MIN_VALUE;
					
					// A code that already has a glyph is rejected, so each code is defined once.
					if (_font.getGlyph(c) != null) {
						
						error(-2147483644);
						
					}
				} else if (line.startsWith("+")) {
					rFont = Integer.parseInt(line.substring(1 + line.indexOf('+')));
				} else if (line.startsWith("(")) {
					// Expects "(x,y)(width,height)": for "(1,2)(5,7)" the index walk yields x=1,
					// y=2, width=5, height=7.
					int n = 0;
					int m = 0;

					// get x
					n = line.indexOf('(', n) + 1;
					m = line.indexOf(',', n);
					x = Integer.parseInt(line.substring(n, m));
					// get y
					n = m + 1;
					m = line.indexOf(')', n);
					y = Integer.parseInt(line.substring(n, m));
					// get width
					n = line.indexOf('(', n) + 1;
					m = line.indexOf(',', n);
					width = Integer.parseInt(line.substring(n, m));
					// get height
					n = m + 1;
					m = line.indexOf(')', n);
					height = Integer.parseInt(line.substring(n, m));
				} else if (line.startsWith("height=")) {
					int h = Integer.parseInt(line.substring(1 + line.indexOf('=')));
					_font.setHeight(h);
					in = new String[h];
				} else if (line.startsWith("ascent=")) {
					int a = Integer.parseInt(line.substring(1 + line.indexOf('=')));
					_font.setAscent(a);
				} else if (line.startsWith("descent=")) {
					_font.setDescent(Integer.parseInt(line.substring(1 + line.indexOf('='))));
				} else if (line.startsWith("leading=")) {
					_font.setLeading(Integer.parseInt(line.substring(1 + line.indexOf('='))));
				} else if (line.startsWith("style=")) {
					// plain, bold, italic and bold-italic map to 0 to 3; any other word is an
					// error.
					int s = 0;
					String str = line.substring(1 + line.indexOf('='));
					if (str.equals("plain")) {
						s = 0;
					} else if (str.equals("bold")) {
						s = 1;
					} else if (str.equals("italic")) {
						s = 2;
					} else if (str.equals("bold-italic")) {
						s = 3;
					} else {
						error(-2147483638);
					}
					_font.setStyle(s);
				} else if (line.startsWith("end")) {
					break;
				} else {
					error(-2147483647);
				}
			}
			// For example height=12 requires ascent, descent and leading to sum to 12.
			if (_font.getHeight() != _font.getAscent() + _font.getDescent() + _font.getLeading()) {
				error("height != ascent + descent + leading");
			}
		} catch(NumberFormatException e){
			// Non-numeric fields, including a bad hex code after "=", end up here.
			error(-2147483645);
		} catch(StringIndexOutOfBoundsException e){
			// A missing delimiter makes indexOf return -1, so the substring call throws and is
			// reported here.
			error(-2147483647);
		}
	}

	/**
	 * Called after we have read an entire character definition and need to place into the font
	 */
	void convertChar(char c, String[] in, int x, int y, int width, int height, int rFont)
			throws CompilerException {
		try {
			Glyph g = new Glyph();
			g.setRect(x, y, width, height);
			g.setAdvance(rFont);
			g.setData(in);

			_font.putGlyph(c, g);
		} catch (IllegalArgumentException e) {
			// The Glyph setters or putGlyph may reject the values with IllegalArgumentException;
			// its text becomes the error message.
			error(e.toString());
		}
	}
}
