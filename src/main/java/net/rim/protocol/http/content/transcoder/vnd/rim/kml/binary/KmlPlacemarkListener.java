/*
 * Encodes and decodes a tagged binary form of map and layer messages, and reads the same messages
 * from XML, turning each element into calls on abstract on and end callbacks that a subclass
 * implements. The static writers emit each element as an id byte, a three-byte length slot and
 * then tag-prefixed fields. Writers that return a position leave the element open for children,
 * and the caller closes it with endTag. parse walks such a stream, reading each element's fields
 * by tag in their written order and recursing into container bodies before calling the end
 * callback. As a SAX handler, startElement and endElement drive the same callbacks from XML
 * attributes, and handleContent sends content to the binary parser, the XML parser or both.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses supply the callbacks. The static write methods need no instance and produce the
 * layout that parse reads back.
 */
public abstract class KmlPlacemarkListener extends DefaultHandler {
	
	/**
	 * Values pathType returns for the XML type attribute of a Path. In binary form the same int
	 * travels as field 2 of the element.
	 */
	public static final int PATH_TYPE_LINE = 1;
	public static final int PATH_TYPE_POINTS = 2;
	
	/**
	 * Values geometryType returns. Only the first two are reachable from its name checks.
	 */
	public static final int GEOMETRY_POINTS = 1;
	public static final int GEOMETRY_ALTITUDE = 2;
	public static final int GEOMETRY_ALTITUDE_OTHER = 3;
	
	//
	// Binary encoding helpers
	//
	
	public static int readCompressedInt(BinaryStream stream) throws EOFException {
		// Decodes a variable-length int. In the first byte, 0x80 means more bytes follow, 0x40 is
		// the sign and the low six bits are the top of the magnitude. Each later byte adds seven
		// bits and uses 0x80 the same way. For example, 0x80 0x64 gives 0 shifted left by seven,
		// OR 0x64, which is 100, and the single byte 0x45 gives -5. The masks are needed because
		// readByte returns a signed byte.
		int result = 0;
		int count = 0;
		byte b = stream.readByte();
		boolean neg = (b & 0x40) != 0;
		result = b & 0x3f;
		
		if ((b & 0x80) != 0) {
			count += 1;
			result = result << 7;
			do {
				b = stream.readByte();
				result |= b & 0x7f;
				if ((b & 0x80) != 0) {
					// Limits the value to at most five bytes. A fifth continuation byte, or bits
					// 0x0E000000 already set when the fourth continuation arrives, would push the
					// next seven-bit shift past 31 bits. In either case the method throws the
					// unchecked NumberFormatException instead.
					if (++count > 4 || (count == 4 && (result & 0x0E000000) != 0)) {
						throw new NumberFormatException();
					}
					result = result << 7;
				} else {
					break;
				}
			} while (true);
		}
		
		// The sign is applied only after the whole magnitude is built, so the bytes hold sign and
		// magnitude, not two's complement, and a zero with the sign bit decodes as 0.
		return neg ? -result : result;
	}

	/**
	 * Writes the form readCompressedInt reads, choosing the byte count from the magnitude. Below
	 * 64 takes one byte, below 8192 two, below 1048576 three, below 134217728 four, and anything
	 * else five. The sign is removed first and stored as 0x40 in the leading byte, which also
	 * carries 0x80 whenever more bytes follow. For example, 100 becomes 0x80 then 0x64, and -5
	 * becomes 0x45.
	 */
	public static void writeCompressedInt(BinaryStream stream, int value) {
		boolean neg = value < 0;
		if (neg) {
			value = -value;
		}
		
		if (value < 64) {
			if (neg) {
				value |= 0x40;
			}
			stream.writeByte(value);
		} else if (value < 8192) {
			int b = neg ? 0xc0 : 0x80;
			stream.writeByte(b | (value >> 7));
			stream.writeByte(value & 0x7f);
		} else if (value < 1048576) {
			int b = neg ? 0xc0 : 0x80;
			stream.writeByte(b | (value >> 14));
			stream.writeByte(0x80 | (value >> 7));
			stream.writeByte(value & 0x7f);
		} else if (value < 134217728) {
			int b = neg ? 0xc0 : 0x80;
			stream.writeByte(b | (value >> 21));
			stream.writeByte(0x80 | (value >> 14));
			stream.writeByte(0x80 | (value >> 7));
			stream.writeByte(value & 0x7f);
		} else {
			int b = neg ? 0xc0 : 0x80;
			stream.writeByte(b | (value >> 28));
			stream.writeByte(0x80 | (value >> 21));
			stream.writeByte(0x80 | (value >> 14));
			stream.writeByte(0x80 | (value >> 7));
			stream.writeByte(value & 0x7f);
		}
	}
	
	/**
	 * Writes a four-byte element header and returns the position just after it, where the body
	 * starts. The parser reads the first of these bytes as the element id and the other three as
	 * the body length. Those three are therefore a placeholder until endTag is called with the
	 * returned position once the body is written.
	 */
	protected static int beginTag(BinaryStream stream, byte tag) {
		stream.writeInt(tag << 24);
		return stream.getPosition();
	}
	
	/**
	 * Measures the body from pos to the current position, writes that size as a three-byte
	 * compressed int into the placeholder just before pos, and then restores the position so
	 * writing can continue. Every byte but the last carries 0x80, so the encoding stays three
	 * bytes even for small sizes. For size 300 the bytes are 0x80, 0x82 and 0x2C. The size must
	 * stay below 1048576, since a larger one reaches the 0x40 sign bit of the first byte. Nested
	 * elements must be closed innermost first, because each size runs to the current end of the
	 * stream.
	 */
	public static void endTag(BinaryStream stream, int pos) {
		int curr = stream.getPosition();
		int size = curr - pos;
		stream.setPosition(pos - 3);
		
		// Compressed int
		stream.writeByte((size >> 14 & 0x7f) | 0x80);
		stream.writeByte((size >> 7 & 0x7f) | 0x80);
		stream.writeByte(size & 0x7f);
		
		stream.setPosition(curr);
	}

	/**
	 * Shared string field layout: a tag byte, the UTF-8 byte length as a compressed int, then the
	 * bytes, which readString reads back. A null string writes nothing, so the reader meets the
	 * next tag instead and returns null for this field.
	 */
	protected static void writeString(BinaryStream stream, int tag, String s) {
		if (s == null) {
			return;
		}
		try {
			stream.writeByte(tag);
			byte[] buff = s.getBytes("UTF-8");
			stream.writeCompressedInt(buff.length);
			stream.write(buff);
		} catch (UnsupportedEncodingException e) {}
	}
	
	/**
	 * Each element becomes a separate field with the same tag. A null array writes nothing, and
	 * null elements are dropped by writeString.
	 */
	protected static void writeStrings(BinaryStream stream, int tag, String[] sa) {
		if (sa == null) {
			return;
		}
		for (int i = 0; i < sa.length; i++) {
			writeString(stream, tag, sa[i]);
		}
	}
	
	/**
	 * Writes the tag, a length byte of 1, 2 or 4, and the value in that many bytes, using the
	 * smallest width whose range holds it. For example, 100 takes one byte, 200 two and 40000
	 * four, while -128 takes two because the one-byte test excludes it. readInt reads the length
	 * as a compressed int, and for 1, 2 and 4 that is the same single byte.
	 */
	protected static void writeInt(BinaryStream stream, int tag, int value) {
		stream.writeByte(tag);
		if (value > -128 && value < 128) {
			stream.writeByte(1);
			stream.writeByte(value);
		} else if (value > -32768 && value < 32768) {
			stream.writeByte(2);
			stream.writeShort(value);
		} else {
			stream.writeByte(4);
			stream.writeInt(value);
		}
	}

	/**
	 * Uses the int field layout with length 1, so readInt reads it back as 1 or 0.
	 */
	protected static void writeBoolean(BinaryStream stream, int tag, boolean value) {
		stream.writeByte(tag);
		stream.writeByte(1);
		stream.writeByte(value ? 1 : 0);
	}
	
	/**
	 * Writes the tag, a length byte of 8, then the double. readDouble reads the length, ignores
	 * it, and takes the next eight bytes.
	 */
	protected static void writeDouble(BinaryStream stream, int tag, double value) {
		stream.writeByte(tag);
		stream.writeByte(8);
		try {
			stream.writeDouble(value);
		} catch (Exception e) {}
	}

	/**
	 * Raw byte field: the tag, a compressed length, then the bytes. A null array writes nothing,
	 * so the field is absent. writeIntBuffer stores an IntPairBuffer's bytes this way, and
	 * readIntBuffer builds the buffer from the stream positioned just after the tag.
	 */
	protected static void writeBytes(BinaryStream stream, int tag, byte[] b) {
		if (b == null) {
			return;
		}
		stream.writeByte(tag);
		stream.writeCompressedInt(b.length);
		stream.write(b);
	}
	
	protected static void writeIntBuffer(BinaryStream stream, int tag, IntPairBuffer buff) {
		if (buff == null) {
			return;
		}
		writeBytes(stream, tag, buff.getBytes());
	}

	/**
	 * Opens a 0x30 element with four fields and returns its body position for a later endTag.
	 * parseElement has no case for 0x30, so parse skips its whole body.
	 */
	public static int writeResponseHeader(BinaryStream stream, String cversion, String locale, int appVersion, String endian) {
		int pos = beginTag(stream, (byte)0x30);
		writeString(stream, 1, cversion);
		writeString(stream, 2, locale);
		writeInt(stream, 3, appVersion);
		writeString(stream, 4, endian);
		return pos;
	}
	
	/**
	 * Opens a Path element (0x04) with fields 1 to 15 and leaves it open, so child elements can
	 * follow before endTag. parseElement passes fields 1 to 12 to onPath. It then treats every
	 * remaining body byte as a nested element.
	 */
	public static int writePath(BinaryStream stream, IntPairBuffer d, int type, String id, String layer, String stroke, 
			int strokeWidth, double opacity, IntPairBuffer xPts, IntPairBuffer yPts, IntPairBuffer pointType,
			IntPairBuffer offsets, int closed, String r1, String r2, String r3) {
		int pos = beginTag(stream, (byte)0x04);
		
		writeIntBuffer(stream, 1, d);
		writeInt(stream, 2, type);
		writeString(stream, 3, id);
		writeString(stream, 4, layer);
		writeString(stream, 5, stroke);
		writeInt(stream, 6, strokeWidth);
		writeDouble(stream, 7, opacity);
		writeIntBuffer(stream, 8, xPts);
		writeIntBuffer(stream, 9, yPts);
		writeIntBuffer(stream, 10, pointType);
		writeIntBuffer(stream, 11, offsets);
		writeInt(stream, 12, closed);
		writeString(stream, 13, r1);
		writeString(stream, 14, r2);
		writeString(stream, 15, r3);
		
		return pos;
	}

	/**
	 * Request (0x14) is complete in itself: it opens, writes its fields and closes, so it cannot
	 * hold children. Every writer here that calls endTag before returning works the same way.
	 */
	public static void writeRequest(BinaryStream stream, String pin, String cversion, String device, 
			String model, int vendorID, int language, IntPairBuffer charset) {
		
		int pos = beginTag(stream, (byte)0x14);
		
		writeString(stream, 1, pin);
		writeString(stream, 2, cversion);
		writeString(stream, 3, device);
		writeString(stream, 4, model);
		writeInt(stream, 5, vendorID);
		writeInt(stream, 6, language);
		writeIntBuffer(stream, 7, charset);
				
		endTag(stream, pos);
	}
	
	public static void writeGetLayerDictionary(BinaryStream stream, String language) {
		int pos = beginTag(stream, (byte)0x15);
		
		writeString(stream, 1, language);
		
		endTag(stream, pos);
	}
	
	public static void writeGetStringDictionaries(BinaryStream stream, String language) {
		int pos = beginTag(stream, (byte)0x16);
		
		writeString(stream, 1, language);
		
		endTag(stream, pos);
	}
	
	public static void writeGetMapletIndex(BinaryStream stream, String layer, int zoom, int maxZoom) {
		int pos = beginTag(stream, (byte)0x17);
		
		writeString(stream, 1, layer);
		writeInt(stream, 2, zoom);
		writeInt(stream, 3, maxZoom);
		
		endTag(stream, pos);
	}
	
	public static void writeGetMapArea(BinaryStream stream, String layer, int x, int y, int width, int height, IntPairBuffer xy) {
		int pos = beginTag(stream, (byte)0x18);
		
		writeString(stream, 1, layer);
		writeInt(stream, 2, x);
		writeInt(stream, 3, y);
		writeInt(stream, 4, width);
		writeInt(stream, 5, height);
		writeIntBuffer(stream, 6, xy);
		
		endTag(stream, pos);
	}
	
	public static void writeGetDEntries(BinaryStream stream, String layer, int zoom, int x, int y, IntPairBuffer xy) {
		int pos = beginTag(stream, (byte)0x19);
		
		writeString(stream, 1, layer);
		writeInt(stream, 2, zoom);
		writeInt(stream, 3, x);
		writeInt(stream, 4, y);
		writeIntBuffer(stream, 5, xy);
		
		endTag(stream, pos);
	}
	
	public static void writeResponse(BinaryStream stream, int zoom, String dataVersion) {
		int pos = beginTag(stream, (byte)0x1A);
		
		writeInt(stream, 1, zoom);
		writeString(stream, 2, dataVersion);
		
		endTag(stream, pos);
	}
	
	public static void writeDictionary(BinaryStream stream, int id, String strings) {
		int pos = beginTag(stream, (byte)0x1B);
		
		writeInt(stream, 1, id);
		writeString(stream, 2, strings);

		endTag(stream, pos);
	}
	
	/**
	 * Like writeResponseHeader, writePath, writeLayer, writeClass, writeLayerDictionary,
	 * writeDentry, writeMaplet and writeMap, this returns the body position instead of closing.
	 * The caller writes child elements and then calls endTag with that position.
	 */
	public static int writeStringsDictionary(BinaryStream stream, String version) {
		int pos = beginTag(stream, (byte)0x1C);
		
		writeString(stream, 1, version);

		return pos;
	}
	
	public static int writeLayer(BinaryStream stream, int id, String rendering, String name, 
			int layerInfo, int multiFieldName, int renderHierarchy, int ptHierarchy) {
		int pos = beginTag(stream, (byte)0x1D);
		
		writeInt(stream, 1, id);
		writeString(stream, 2, rendering);
		writeString(stream, 3, name);
		writeInt(stream, 4, layerInfo);
		writeInt(stream, 5, multiFieldName);
		writeInt(stream, 6, renderHierarchy);
		writeInt(stream, 7, ptHierarchy);
		
		return pos;
	}
	
	/**
	 * Writes fifteen fields, but parseElement hands only fields 1 to 12 to onLayerInfo. LayerInfo
	 * is read without children, so the remaining fields are skipped when the parser jumps to the
	 * element's end.
	 */
	public static void writeLayerInfo(BinaryStream stream, int commonID, int zoomStart, int zoomEnd,
			int strokeWidth, int strokeColor, int fillWidth, int fillColor, int skirtColor, 
			int fillPattern, int fillPatternSpace, int fillPatternFactor, int labelIndex,
			int labelWidth, int labelSkirt, String labelPrefix) {
		
		int pos = beginTag(stream, (byte)0x1E);

		writeInt(stream, 1, commonID);
		writeInt(stream, 2, zoomStart);
		writeInt(stream, 3, zoomEnd);
		writeInt(stream, 4, strokeWidth);
		writeInt(stream, 5, strokeColor);
		writeInt(stream, 6, fillWidth);
		writeInt(stream, 7, fillColor);
		writeInt(stream, 8, skirtColor);
		writeInt(stream, 9, fillPattern);
		writeInt(stream, 10, fillPatternSpace);
		writeInt(stream, 11, fillPatternFactor);
		writeInt(stream, 12, labelIndex);
		writeInt(stream, 13, labelWidth);
		writeInt(stream, 14, labelSkirt);
		writeString(stream, 15, labelPrefix);
		
		endTag(stream, pos);
	}
	
	public static int writeClass(BinaryStream stream, String label) {
		int pos = beginTag(stream, (byte)0x1F);
		
		writeString(stream, 2, label);
		
		return pos;
	}
	
	public static int writeLayerDictionary(BinaryStream stream, String rendering, int iconID) {
		int pos = beginTag(stream, (byte)0x20);
		
		writeString(stream, 1, rendering);
		writeInt(stream, 2, iconID);
		
		return pos;
	}
	
	/**
	 * Writes eight fields, and parseElement passes only the four buffers to onPois. The four
	 * strings are skipped when the parser jumps to the element's end.
	 */
	public static void writePois(BinaryStream stream, IntPairBuffer x, IntPairBuffer y,
			IntPairBuffer label, IntPairBuffer rendering, String name, String sig, 
			String p4, String cc) {
		int pos = beginTag(stream, (byte)0x24);
		
		writeIntBuffer(stream, 1, x);
		writeIntBuffer(stream, 2, y);
		writeIntBuffer(stream, 3, label);
		writeIntBuffer(stream, 4, rendering);
		writeString(stream, 5, name);
		writeString(stream, 6, sig);
		writeString(stream, 7, p4);
		writeString(stream, 8, cc);

		endTag(stream, pos);
	}
	
	public static void writePathLabel(BinaryStream stream, String text, int x, int y, int orientation, int c) {
		int pos = beginTag(stream, (byte)0x25);
		
		writeString(stream, 1, text);
		writeInt(stream, 2, x);
		writeInt(stream, 3, y);
		writeInt(stream, 4, orientation);
		writeInt(stream, 5, c);
		
		endTag(stream, pos);
	}
	
	public static void writeHwyMarker(BinaryStream stream, String t1, 
			IntPairBuffer t2, IntPairBuffer t3, IntPairBuffer type) {
		int pos = beginTag(stream, (byte)0x26);
		
		writeString(stream, 1, t1);
		writeIntBuffer(stream, 2, t2);
		writeIntBuffer(stream, 3, t3);
		writeIntBuffer(stream, 4, type);
		
		endTag(stream, pos);
	}
	
	public static int writeDentry(BinaryStream stream, int mapletIndex, int tableRef, int x, int y, int zoom) {
		int pos = beginTag(stream, (byte)0x27);
		
		writeInt(stream, 1, mapletIndex);
		writeInt(stream, 2, tableRef);
		writeInt(stream, 3, x);
		writeInt(stream, 4, y);
		writeInt(stream, 5, zoom);
		
		return pos;
	}
	
	public static int writeMaplet(BinaryStream stream, int keyID, int layerIndex, int offset, int x, int y) {
		int pos = beginTag(stream, (byte)0x28);
		
		writeInt(stream, 1, keyID);
		writeInt(stream, 2, layerIndex);
		writeInt(stream, 3, offset);
		writeInt(stream, 4, x);
		writeInt(stream, 5, y);
		
		return pos;
	}
	
	public static int writeMap(BinaryStream stream, int zoomIn, int zoomOut,
			int renderHierarchy, int ptHierarchy, String t1, String t2) {
		int pos = beginTag(stream, (byte)0x29);
		
		writeInt(stream, 1, zoomIn);
		writeInt(stream, 2, zoomOut);
		writeInt(stream, 3, renderHierarchy);
		writeInt(stream, 4, ptHierarchy);
		writeString(stream, 5, t1);
		writeString(stream, 6, t2);
		
		return pos;
	}
	
	//
	// Binary decoding helpers
	//
	
	protected boolean matchTag(BinaryStream stream, int endPos, int tag) throws EOFException {
		// Peeks at the next field. At the element's end it returns false without reading, so a
		// missing trailing field never reads into the next element. Otherwise it consumes the tag
		// byte only on a match and steps back one byte on a mismatch. Readers never search ahead,
		// so fields must appear in the order the read calls ask for them.
		if (stream.getPosition() == endPos) {
			return false;
		}
		if (stream.readByte() != tag) {
			// Not what we expected, so we unread
			stream.setPosition(stream.getPosition() - 1);
			return false;
		}
		return true;
	}
	
	protected int readInt(BinaryStream stream, int endPos, int tag) throws EOFException {
		if (matchTag(stream, endPos, tag)) {
			// The length arrives as a compressed int, and for 1, 2 or 4 the value follows in that
			// width. Any other length returns 0 and leaves its bytes unread, and a missing tag
			// also returns 0.
			switch (stream.readCompressedInt()) {
				case 1:
					return stream.readByte();
					
				case 2:
					return stream.readShort();
					
				case 4:
					return stream.readInt();
			}
		}
		
		return 0;
	}
	
	/**
	 * Looks up the first attribute name and falls back to the second, giving 0 when both are
	 * absent. A present but non-numeric value throws NumberFormatException.
	 */
	protected int readIntAttr(Attributes att, String prefix, String name) {
		String s = att.getValue(prefix);
		if (s == null) {
			s = att.getValue(name);
		}
		return s == null ? 0 : Integer.parseInt(s);
	}
	
	protected int readIntAttr(Attributes att, String name) {
		String s = att.getValue(name);
		return s == null ? 0 : Integer.parseInt(s);
	}
	
	protected String readString(BinaryStream stream, int endPos, int tag) throws EOFException {
		String result;
		if (matchTag(stream, endPos, tag)) {
			int len = stream.readCompressedInt();
			// The length must fit in what is left of the stream. Otherwise EOFException reaches
			// parseElement's catch and the element yields no callback.
			if (len < 0 || len > stream.available()) {
				throw new EOFException();
			}
			try {
				// Decodes straight from the stream's backing array at the current position.
				// Building the String does not advance the stream, so skipBytes moves past the
				// field afterwards.
				result = new String(stream.getArray(), stream.getPosition(), len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			stream.skipBytes(len);
			return result;
		}

		return null;
	}
	
	/**
	 * Same two-name lookup as readIntAttr, returning null when neither attribute is present.
	 */
	protected String attrString(Attributes att, String prefix, String name) {
		String s = att.getValue(prefix);
		if (s == null) {
			s = att.getValue(name);
		}
		return s;
	}
	
	protected String attrString(Attributes att, String name) {
		return att.getValue(name);
	}
	
	/**
	 * Both an absent field and any exception yield 1.0, the same default attrDouble uses. The
	 * opacity passed to onPath is therefore 1.0 when it is missing from either input.
	 */
	protected double readDouble(BinaryStream stream, int endPos, int tag) {
		try {
			if (!matchTag(stream, endPos, tag)) {
				return 1.0;
			}
			
			stream.readCompressedInt();
			return stream.readDouble();
		} catch (Exception e) {
			return 1.0;
		}
	}
	
	protected double attrDouble(Attributes att, String prefix, String name) {
		String s = att.getValue(prefix);
		if (s == null) {
			s = att.getValue(name);
		}
		return s == null ? 1.0 : Double.parseDouble(s);
	}

	protected double attrDouble(Attributes att, String name) {
		String s = att.getValue(name);
		return s == null ? 1.0 : Double.parseDouble(s);
	}
	
	/**
	 * Returns null when the tag is absent. Otherwise the buffer is built from the stream at the
	 * byte after the tag, where writeBytes put the compressed length and data.
	 */
	protected IntPairBuffer readIntBuffer(BinaryStream stream, int endPos, int tag) throws EOFException {
		if (matchTag(stream, endPos, tag)) {
			return new IntPairBuffer(stream);
		}
		return null;
	}
	
	/**
	 * Builds the buffer from the attribute text, or returns null when the attribute is absent,
	 * matching readIntBuffer's result for a missing field.
	 */
	protected IntPairBuffer attrIntBuffer(Attributes att, String name) {
		String s = att.getValue(name);
		return s == null ? null : new IntPairBuffer(s);
	}
	
	protected String[] readStrings(BinaryStream stream, int endPos, int tag) {
		return null;
	}
	
	/**
	 * Maps the type attribute for onPath. "line" gives PATH_TYPE_LINE, "points" gives
	 * PATH_TYPE_POINTS, and anything else, including a missing attribute, gives 0. Matching is
	 * case-sensitive.
	 */
	int pathType(Attributes atts, String name) {
		String value = atts.getValue(name);
		if ("line".equals(value)) {
			return PATH_TYPE_LINE;
		} else if ("points".equals(value)) {
			return PATH_TYPE_POINTS;
		}
		return 0;
	}
	
	/**
	 * Decides from name alone and ignores atts. "points" gives GEOMETRY_POINTS, "altitude" gives
	 * GEOMETRY_ALTITUDE and any other name gives 0.
	 */
	int geometryType(Attributes atts, String name) {
		if (name.equals("points")) {
			return GEOMETRY_POINTS;
		} else if (name.equals("altitude")) {
			return GEOMETRY_ALTITUDE;
		} else if (name.equals("altitude")) {
			return GEOMETRY_ALTITUDE_OTHER;
		}
		return 0;
	}

	// Binary parsing of KML data
	
	public void parse(BinaryStream stream) {
		// Reads top-level elements one after another until no bytes remain. parseElement consumes
		// each element's body, children included.
		while (stream.available() > 0) {
			parseItem(stream);
		}
	}
	
	private void parseItem(BinaryStream stream) {
		parseElement(stream);
	}
	
	private void parseElement(BinaryStream stream) {
		// An EOFException while reading this element's header or fields ends the element with no
		// callback for it. One raised inside a nested element is caught by that nested call, so
		// the enclosing container still reaches its end callback.
		try {
			byte elem = stream.readByte();
			// Element layout: an id byte, a compressed body length, then the body. The length is
			// checked against the remaining bytes before endPos is fixed, so endPos never points
			// past the data.
			int len = stream.readCompressedInt();
			if (len < 0 || len > stream.available()) {
				throw new EOFException();
			}
			int endPos = stream.getPosition() + len;
			// Each case reads its fields by tag in write order, bounded by endPos, and passes them
			// to the matching on callback. Absent fields come back as 0, null, 1.0 or a null
			// buffer, so the callback still fires.
			switch (elem) {
				case 0x04: { // Path
					onPath(readIntBuffer(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readString(stream, endPos, 0x03), 
							readString(stream, endPos, 0x04), 
							readString(stream, endPos, 0x05), 
							readInt(stream, endPos, 0x06), 
							readDouble(stream, endPos, 0x07), 
							readIntBuffer(stream, endPos, 0x08), 
							readIntBuffer(stream, endPos, 0x09), 
							readIntBuffer(stream, endPos, 0x0A), 
							readIntBuffer(stream, endPos, 0x0B),  
							readInt(stream, endPos, 0x0C));
					
					// Container element: bytes left after the fields are parsed as nested
					// elements, each with its own callbacks. endPath comes only after the last
					// child, so a subclass sees onPath, then the children, then endPath.
					// StringsDictionary, Layer, Class, LayerDictionary, Dentry, Maplet and Map
					// follow the same pattern.
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					
					endPath();
					break;
				}

				case 0x14: { 	// Request
					onRequest(readString(stream, endPos, 0x01), 
							readString(stream, endPos, 0x02), 
							readString(stream, endPos, 0x03), 
							readString(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05), 
							readInt(stream, endPos, 0x06), 
							readIntBuffer(stream, endPos, 0x07));
					
					break;
				}
					
				case 0x15: { // GetLayerDictionary
					onGetLayerDictionary(readString(stream, endPos, 0x01));
					break;
				}
					
				case 0x16: { // GetStringDictionaries
					onGetStringDictionaries(readString(stream, endPos, 0x01));
					break;
				}
					
				case 0x17: { // GetMapletIndex
					onGetMapletIndex(readString(stream, endPos, 0x01),
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03));
					break;
				}
					
				case 0x18: { // GetMapArea
					onGetMapArea(readString(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05), 
							readIntBuffer(stream, endPos, 0x06));
					break;
				}
					
				case 0x19: { // GetDEntries
					onGetDEntries(readString(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readIntBuffer(stream, endPos, 0x05));
					break;
				}
					
				case 0x1A: { // Response
					onResponse(readInt(stream, endPos, 0x01), 
							readString(stream, endPos, 0x02));
					break;
				}
					
				case 0x1B: { // Dictionary
					onDictionary(readInt(stream, endPos, 0x01),
							readString(stream, endPos, 0x02));
					break;
				}
					
				case 0x1C: { // StringsDictionary
					onStringsDictionary(readString(stream, endPos, 0x01));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					
					endStringsDictionary();
					break;
				}
					
				case 0x1D: { // Layer
					onLayer(readInt(stream, endPos, 0x01), 
							readString(stream, endPos, 0x02), 
							readString(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05), 
							readInt(stream, endPos, 0x06), 
							readInt(stream, endPos, 0x07));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					
					endLayer();
					break;
				}
					
				case 0x1E: { // LayerInfo
					onLayerInfo(readInt(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05), 
							readInt(stream, endPos, 0x06), 
							readInt(stream, endPos, 0x07), 
							readInt(stream, endPos, 0x08), 
							readInt(stream, endPos, 0x09), 
							readInt(stream, endPos, 0x0A), 
							readInt(stream, endPos, 0x0B), 
							readInt(stream, endPos, 0x0C));
					
					break;
				}
					
				case 0x1F: { // Class
					// Class reads its label under tag 2, as writeClass writes it.
					onClass(readString(stream, endPos, 2));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					
					endClass();
					break;
				}
					
				case 0x20: { // LayerDictionary
					onLayerDictionary(readString(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					
					endLayerDictionary();
					break;
				}
					
				case 0x24: { // Pois
					onPois(readIntBuffer(stream, endPos, 0x01), 
							readIntBuffer(stream, endPos, 0x02), 
							readIntBuffer(stream, endPos, 0x03), 
							readIntBuffer(stream, endPos, 0x04));
					break;
				}
					
				case 0x25: { // PathLabel
					onPathLabel(readString(stream, endPos, 0x01),
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05));
					break;
				}
					
				case 0x26: { // HwyMarker
					onHwyMarker(readString(stream, endPos, 0x01), 
							readIntBuffer(stream, endPos, 0x02), 
							readIntBuffer(stream, endPos, 0x03), 
							readIntBuffer(stream, endPos, 0x04));
							
					break;
				}
					
				case 0x27: { // Dentry
					onDentry(readInt(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					endDentry();
								
					break;
				}
					
				case 0x28: { // Maplet
					onMaplet(readInt(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04), 
							readInt(stream, endPos, 0x05));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					endMaplet();
								
					break;
				}
					
				case 0x29: { // Map
					onMap(readInt(stream, endPos, 0x01), 
							readInt(stream, endPos, 0x02), 
							readInt(stream, endPos, 0x03), 
							readInt(stream, endPos, 0x04));
					
					while (stream.getPosition() < endPos) {
						parseElement(stream);
					}
					endMap();
								
					break;
				}
			}
			
			// Jumps to the element's end whatever the case has read. This skips unknown ids such
			// as 0x30 and unread fields of elements without children, so the next element starts
			// at its header.
			stream.setPosition(endPos);
		} catch (EOFException e) {}
	}
	
	/**
	 * Binary parsing is chosen when type starts with "application". XML parsing runs afterwards
	 * for every type, so byte[] content with an application type passes through both parsers.
	 */
	public void handleContent(String type, Object content) {
		if (type.indexOf("application") == 0) {
			parseBinaryContent(content);
		}
		parseXmlContent(content);
	}
	
	/**
	 * Uses a BinaryStream as given or wraps a byte[] in a new BinaryStream over the whole array.
	 * Any other content is ignored.
	 */
	void parseBinaryContent(Object content) {
		BinaryStream stream = null;

		if (content instanceof BinaryStream) {
			stream = (BinaryStream)content;
		} else if (content instanceof byte[]) {
			byte[] b = (byte[])content;
			stream = new BinaryStream(b, 0, b.length, true);
		}
		
		if (stream == null) {
			return;
		}
		
		parse(stream);
	}
	
	/**
	 * Converts byte[], InputStream or String content into an InputStream for parseXml and ignores
	 * other types. Each content object matches at most one of the independent checks.
	 */
	void parseXmlContent(Object content) {
		if (content instanceof byte[]) {
			byte[] b = (byte[])content;
			parseXml(new ByteArrayInputStream(b));
		}
		if (content instanceof InputStream) {
			parseXml((InputStream)content);
		}
		if (content instanceof String) {
			// String.getBytes() uses the platform default charset, so the parser receives bytes in
			// that encoding.
			parseXml(new ByteArrayInputStream(((String)content).getBytes()));
		}
	}

	//
	// XML parsing
	//
	
	public void parseXml(InputStream is) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in localName, which startElement and
			// endElement match on. Without it, localName can be empty.
			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Configuration, I/O and SAX errors are swallowed, including one rethrown by
			// fatalError. Callbacks already delivered stand, and the rest of the document is
			// dropped.
			factory
				.newSAXParser()
				.parse(is, this);
		} catch (ParserConfigurationException | IOException | SAXException e) {}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endDocument() {
	}
	
	/**
	 * Only container elements have end callbacks, and the other names are matched and ignored.
	 * Names compare case-insensitively, as in startElement, so on and end calls pair up as they do
	 * in binary parsing.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equalsIgnoreCase("Path")) {
			endPath();
		}
		else if(localName.equalsIgnoreCase("Request")) {
		}
		else if(localName.equalsIgnoreCase("GetLayerDictionary")) {
		}
		else if(localName.equalsIgnoreCase("GetStringDictionaries")) {
		}
		else if(localName.equalsIgnoreCase("GetMapletIndex")) {
		}
		else if(localName.equalsIgnoreCase("GetMapArea")) {
		}
		else if(localName.equalsIgnoreCase("GetDEntries")) {
		}
		else if(localName.equalsIgnoreCase("Response")) {
		}
		else if(localName.equalsIgnoreCase("Dictionary")) {
		}
		else if(localName.equalsIgnoreCase("StringsDictionary")) {
			endStringsDictionary();
		}
		else if(localName.equalsIgnoreCase("Layer")) {
			endLayer();
		}
		else if(localName.equalsIgnoreCase("LayerInfo")) {
		}
		else if(localName.equalsIgnoreCase("Class")) {
			endClass();
		}
		else if(localName.equalsIgnoreCase("LayerDictionary")) {
			endLayerDictionary();
		}
		else if(localName.equalsIgnoreCase("Pois")) {
		}
		else if(localName.equalsIgnoreCase("PathLabel")) {
		}
		else if(localName.equalsIgnoreCase("HwyMarker")) {
		}
		else if(localName.equalsIgnoreCase("Dentry")) {
			endDentry();
		}
		else if(localName.equalsIgnoreCase("Maplet")) {
			endMaplet();
		}
		else if(localName.equalsIgnoreCase("Map")) {
			endMap();
		}
	}

	/**
	 * Recoverable parser errors are ignored, and parsing continues.
	 */
	@Override
	public void error(SAXParseException e) {
	}

	/**
	 * Rethrowing makes the parser stop at the first fatal error, which parseXml then swallows.
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXParseException {
		throw e;
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public void notationDecl(String name, String publicId, String systemId) {
	}
	
	@Override
	public void processingInstruction(String target, String data) {
	}

	/**
	 * Returning null leaves entity resolution to the parser, and parseXml has already disabled
	 * external entities.
	 */
	@Override
	public InputSource resolveEntity(String pubId, String sysId) {
		return null;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() {
	}
	
	/**
	 * Each element maps its attributes to the same callback as its binary form, binding them by
	 * position, so attribute names need not match the callback's parameter names. Absent
	 * attributes give the same defaults as absent binary fields: 0, null, 1.0 or a null buffer.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if(localName.equalsIgnoreCase("Path")) {
			onPath(attrIntBuffer(atts, "d"), 
					pathType(atts, "type"), 
					attrString(atts, "id"), 
					attrString(atts, "layer"), 
					attrString(atts, "stroke"), 
					readIntAttr(atts, "strokeWidth"), 
					attrDouble(atts, "opacity"), 
					attrIntBuffer(atts, "xPts"), 
					attrIntBuffer(atts, "yPts"), 
					attrIntBuffer(atts, "pointTypes"), 
					attrIntBuffer(atts, "offsets"),  
					readIntAttr(atts, "closed"));
		}
		else if(localName.equalsIgnoreCase("Request")) {
			onRequest(attrString(atts, "pin"), 
					attrString(atts, "clientVersion"), 
					attrString(atts, "osVersion"), 
					attrString(atts, "deviceModel"),
					readIntAttr(atts, "vendorID"), 
					readIntAttr(atts, "language"), 
					attrIntBuffer(atts, "charsets"));
					
		}
		else if(localName.equalsIgnoreCase("GetLayerDictionary")) {
			onGetLayerDictionary(attrString(atts, "version"));
		}
		else if(localName.equalsIgnoreCase("GetStringDictionaries")) {
			onGetStringDictionaries(attrString(atts, "version"));
		}
		else if(localName.equalsIgnoreCase("GetMapletIndex")) {
			// Because binding is positional, the zoom attribute becomes the callback's first,
			// string argument, and x and y become the two ints.
			onGetMapletIndex(attrString(atts, "zoom"), 
					readIntAttr(atts, "x"), 
					readIntAttr(atts, "y"));
		}
		else if(localName.equalsIgnoreCase("GetMapArea")) {
			onGetMapArea(attrString(atts, "zoom"), 
					readIntAttr(atts, "x"), 
					readIntAttr(atts, "y"), 
					readIntAttr(atts, "width"), 
					readIntAttr(atts, "height"), 
					attrIntBuffer(atts, "layers"));
		}
		else if(localName.equalsIgnoreCase("GetDEntries")) {
			onGetDEntries(attrString(atts, "zoom"), 
					readIntAttr(atts, "x"), 
					readIntAttr(atts, "y"), 
					readIntAttr(atts, "layer"), 
					attrIntBuffer(atts, "dentries"));
		}
		else if(localName.equalsIgnoreCase("Response")) {
			onResponse(readIntAttr(atts, "status"), 
					attrString(atts, "statusMessage"));
		}
		else if(localName.equalsIgnoreCase("Dictionary")) {
			onDictionary(readIntAttr(atts, "id"),
					attrString(atts, "strings"));
		}
		else if(localName.equalsIgnoreCase("StringsDictionary")) {
			onStringsDictionary(attrString(atts, "version"));
		}
		else if(localName.equalsIgnoreCase("Layer")) {
			onLayer(readIntAttr(atts, "id"), 
					attrString(atts, "label"), 
					attrString(atts, "type"), 
					readIntAttr(atts, "associatedLayer"), 
					readIntAttr(atts, "labelID"), 
					readIntAttr(atts, "hwyMarker"), 
					readIntAttr(atts, "zOrder"));
		}
		else if(localName.equalsIgnoreCase("LayerInfo")) {
			// Opacity is read with readIntAttr here, so a fractional value in this attribute
			// throws NumberFormatException.
			onLayerInfo(readIntAttr(atts, "zOrder"), 
					readIntAttr(atts, "minZoom"), 
					readIntAttr(atts, "maxZoom"), 
					readIntAttr(atts, "strokeWidth"), 
					readIntAttr(atts, "strokeColor"), 
					readIntAttr(atts, "fillWidth"), 
					readIntAttr(atts, "fillColor"), 
					readIntAttr(atts, "opacity"), 
					readIntAttr(atts, "optional"), 
					readIntAttr(atts, "minArea"), 
					readIntAttr(atts, "maxArea"), 
					readIntAttr(atts, "hidden"));

		}
		else if(localName.equalsIgnoreCase("Class")) {
			onClass(attrString(atts, "label"));
		}
		else if(localName.equalsIgnoreCase("LayerDictionary")) {
			onLayerDictionary(attrString(atts, "version"), 
					readIntAttr(atts, "backgroundColor"));
		}
		else if(localName.equalsIgnoreCase("Pois")) {
			onPois(attrIntBuffer(atts, "x"), 
					attrIntBuffer(atts, "y"), 
					attrIntBuffer(atts, "type"), 
					attrIntBuffer(atts, "priority"));
		}
		else if(localName.equalsIgnoreCase("PathLabel")) {
			onPathLabel(attrString(atts, "text"),
					readIntAttr(atts, "prefix"), 
					readIntAttr(atts, "before"), 
					readIntAttr(atts, "after"), 
					readIntAttr(atts, "suffix"));
		}
		else if(localName.equalsIgnoreCase("HwyMarker")) {
			onHwyMarker(attrString(atts, "text"), 
					attrIntBuffer(atts, "prefix"), 
					attrIntBuffer(atts, "suffix"), 
					attrIntBuffer(atts, "type"));
		}
		else if(localName.equalsIgnoreCase("Dentry")) {
			onDentry(readIntAttr(atts, "x"), 
					readIntAttr(atts, "y"), 
					readIntAttr(atts, "width"), 
					readIntAttr(atts, "height"), 
					readIntAttr(atts, "scale"));
		}
		else if(localName.equalsIgnoreCase("Maplet")) {
			onMaplet(readIntAttr(atts, "x"), 
					readIntAttr(atts, "y"), 
					readIntAttr(atts, "width"), 
					readIntAttr(atts, "height"), 
					readIntAttr(atts, "scale"));
		}
		else if(localName.equalsIgnoreCase("Map")) {
			onMap(readIntAttr(atts, "x"), 
					readIntAttr(atts, "y"), 
					readIntAttr(atts, "width"), 
					readIntAttr(atts, "height"));
		}
	}
	
	//
	// Callbacks
	//
	
	public abstract void onPath(IntPairBuffer d, int type, String id, String layer, 
			String stroke, int strokeWidth, double opacity, 
			IntPairBuffer xPts, IntPairBuffer yPts, IntPairBuffer pointTypes,
			IntPairBuffer offsets, int closed);
	
	/**
	 * Both parsers call this after every nested element of a Path, closing the preceding onPath.
	 */
	public abstract void endPath();
	
	/**
	 * Leaf callbacks such as this have no end call, and in binary form any bytes after their
	 * fields are skipped.
	 */
	public abstract void onRequest(String pin, String cversion, String device, String model, 
			int vendorID, int language, IntPairBuffer charset);
	
	public abstract void onGetLayerDictionary(String language);
	
	public abstract void onGetStringDictionaries(String language);
	
	public abstract void onGetMapletIndex(String layer, int zoom, int maxZoom);
	
	public abstract void onGetMapArea(String layer, int x, int y, int width, int height, IntPairBuffer xy);
	
	public abstract void onGetDEntries(String layer, int zoom, int x, int y, IntPairBuffer xy);
	
	public abstract void onResponse(int zoom, String dataVersion);
	
	public abstract void onDictionary(int id, String strings);
	
	/**
	 * Container callback: the children's callbacks follow it, and then endStringsDictionary.
	 * Layer, Class, LayerDictionary, Dentry, Maplet and Map pair up with their end methods the
	 * same way.
	 */
	public abstract void onStringsDictionary(String version);
	
	public abstract void endStringsDictionary();
	
	public abstract void onLayer(int id, String rendering, String name, 
			int layerInfo, int multiFieldName, int renderHierarchy, int ptHierarchy);
	
	public abstract void endLayer();
	
	public abstract void onLayerInfo(int commonID, int zoomStart, int zoomEnd,
			int strokeWidth, int strokeColor, int fillWidth, int fillColor, int skirtColor, 
			int fillPattern, int fillPatternSpace, int fillPatternFactor, int labelIndex);
	
	public abstract void onClass(String label);
	
	public abstract void endClass();
	
	public abstract void onLayerDictionary(String rendering, int iconID);
	
	public abstract void endLayerDictionary();
	
	public abstract void onPois(IntPairBuffer x, IntPairBuffer y,
			IntPairBuffer label, IntPairBuffer rendering);
	
	public abstract void onPathLabel(String text, int x, int y, int orientation, int c);
	
	public abstract void onHwyMarker(String t1, IntPairBuffer t2, IntPairBuffer t3, IntPairBuffer type);
	
	/**
	 * Dentry is a container in both parsers, so everything inside it is reported before endDentry.
	 */
	public abstract void onDentry(int mapletIndex, int tableRef, int x, int y, int zoom);
	
	public abstract void endDentry();
	
	public abstract void onMaplet(int keyID, int layerIndex, int offset, int x, int y);
	
	public abstract void endMaplet();
	
	public abstract void onMap(int zoomIn, int zoomOut,
			int renderHierarchy, int ptHierarchy);
	
	public abstract void endMap();
}
