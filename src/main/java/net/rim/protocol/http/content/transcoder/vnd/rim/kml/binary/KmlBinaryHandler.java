/*
 * Encodes and decodes a tagged binary record format, and turns XML with matching element names
 * into the same callbacks. Static write methods emit each record as a tag byte, a three-byte
 * length slot and tagged fields. Records that can hold child records return the position just past
 * the slot; the caller writes the children and then calls backpatchLength with that mark. Parsing
 * starts in parseContent, which hands binary input to parseRecords and parseRecord, and hands XML
 * to a SAX parser that drives startElement and endElement with this object as handler. Both paths
 * call the same abstract onX methods, plus onXEnd for container records, and the class keeps no
 * instance state between calls.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract base that callers subclass to receive one callback per decoded record; extending
 * DefaultHandler lets the same object be handed to the SAX parser in parseStream.
 */
abstract public class KmlBinaryHandler extends DefaultHandler {
	/**
	 * Values that parseType returns for the XML type attribute texts "line" and "points"; 0 means
	 * neither matched.
	 */
	public static final int TYPE_LINE = 1;
	public static final int TYPE_POINTS = 2;
	
	/**
	 * Results of parseAltitudeMode; 0 is returned when no string matches.
	 */
	public static final int ALTITUDE_MODE_RELATIVE = 1;
	public static final int ALTITUDE_MODE_ABSOLUTE = 2;
	public static final int ALTITUDE_MODE_CLAMPED = 3;
	
	// First byte: bit 7 = more bytes follow, bit 6 = sign, bits 0-5 = value; following bytes carry 7 bits each.
	public static int readSignedInt(BinaryStream bis) throws EOFException {
		
	    int temp = 0;
	    int i = 0;
	    // The lead byte is only tested through the masks 0x40, 0x3F and 0x80, so a signed or
	    // unsigned byte from readByte gives the same result.
	    int lead = bis.readByte();
	    boolean neg = (lead & 0x40) != 0;
	    int n = lead & 0x3F;
	    // Single-byte form holds magnitudes 0 to 63. Example: 0x45 has bit 7 clear, bit 6 set and
	    // value 5, so it decodes to -5.
	    if ((lead & 0x80) == 0)
	      return (neg) ? -n : n;
	    // i counts the bytes consumed after the lead; shifting n by seven makes room for the next
	    // byte's seven data bits.
	    i++;
	    n <<= 7;
	    do
	    {
	    	temp = bis.readByte();
		    // Only the low seven bits of each following byte are data. Example: 0xC1 0x48 gives n
		    // = 1, then 1 << 7 = 128, then 128 | 72 = 200, and bit 6 of the lead turns it into
		    // -200.
		    n |= (temp & 0x7F);
		    if ((temp & 0x80) == 0)
		      return (neg) ? -n : n;
		    i++;
		    // Caps the encoding at the lead plus four following bytes, the five-byte form that
		    // writeSignedInt uses for its largest magnitudes; a sixth byte throws
		    // NumberFormatException.
		    if (i > 4)
		      throw new NumberFormatException();
		    // Before the last shift, bits 25 to 27 of n must be clear, because shifting by seven
		    // would push them out of the int and the decoded value would be wrong.
		    if ((i == 4) && ((n & 0xe000000) != 0))
		      throw new NumberFormatException();
		    n <<= 7;
	    } while (true);
	    
	  }

	/**
	 * Inverse of readSignedInt: the magnitude picks the shortest of five forms, and each lead byte
	 * carries the continuation flag in bit 7 and the sign in bit 6.
	 */
	public static void writeSignedInt(BinaryStream os, int number) {
	    // The sign is kept apart from the number, so every branch below encodes a non-negative
	    // magnitude.
	    boolean neg = number < 0;
	    if (neg)
	      number = -number;
	    // Up to six bits fit in the lead byte alone; 0x40 marks a negative value. Example: -5
	    // writes 0x45.
	    if (number < 64) {
	      os.writeByte((neg) ? (number | 0x40) : number);
	      return;
	    }
	    // Thirteen bits: six in the lead and seven in a final byte. 192 is 0xC0, continuation plus
	    // sign, and 128 is 0x80, continuation only. Example: -200 writes 193 (0xC1) and then 200 &
	    // 0x7f = 72 (0x48).
	    if (number < 8192) {
	      os.writeByte(((neg) ? 192 : 128) | (number >> 7));
	      os.writeByte(number & 0x7f);
	      return;
	    }
	    // Twenty bits: the lead holds bits 14 and up, the middle byte has bit 7 set so reading
	    // continues, and the last byte has bit 7 clear so readSignedInt stops there.
	    if (number < 1048576) {
	      os.writeByte(((neg) ? 192 : 128) | (number >> 14));
	      os.writeByte(0x80 | (number >> 7));
	      os.writeByte(number & 0x7f);
	      return;
	    }
	    // Twenty-seven bits across four bytes, with the same continuation pattern.
	    if (number < 134217728) {
	      os.writeByte(((neg) ? 192 : 128) | (number >> 21));
	      os.writeByte(0x80 | (number >> 14));
	      os.writeByte(0x80 | (number >> 7));
	      os.writeByte(number & 0x7f);
	      return;
	    }
	    // Any larger magnitude takes five bytes, the most readSignedInt accepts before it throws.
	    os.writeByte(((neg) ? 192 : 128) | (number >> 28));
	    os.writeByte(0x80 | (number >> 21));
	    os.writeByte(0x80 | (number >> 14));
	    os.writeByte(0x80 | (number >> 7));
	    os.writeByte(number & 0x7f);
	}

	 // Writes the record tag followed by three placeholder bytes for the length.
	 protected static int writeHeader(BinaryStream os, byte tag)
	  {
	    // Returns the position just past the four header bytes; backpatchLength counts the record
	    // body from this mark and writes into the three bytes just before it.
	    os.writeInt(tag << 24);
	    return os.getPosition();
	  }

	 // Fills the three placeholder bytes before startPos with the record length.
	 public static void backpatchLength(BinaryStream os, int startPos)
	  {
	    // recLen counts only the body written since the mark; the tag and the length slot are not
	    // included.
	    int curPos = os.getPosition();
	    int recLen = curPos - startPos;
	    // Seeks back into the slot and writes the length as three seven-bit groups, high group
	    // first, with bit 7 set on the first two. Example: a 300-byte body gives 0x80, 0x82, 0x2C.
	    // Each group is masked to seven bits, so only bodies below 2^21 bytes fit.
	    os.setPosition(startPos - 3);
	    os.writeByte(0x80 | ((recLen >> 14) & 0x7F));
	    os.writeByte(0x80 | ((recLen >> 7) & 0x7F));
	    os.writeByte(recLen & 0x7F);
	    // Restores the write position so the next record follows the finished one; the stream must
	    // support seeking backwards.
	    os.setPosition(curPos);
	  }

	 protected static void writeString(BinaryStream os, int tag, String value)
	  {
	    // A null value writes nothing, not even the tag, so on the read side hasTag sees the next
	    // field instead and readOptionalString returns null for this one.
	    if (value == null) return;
	    try {
	      os.writeByte(tag);
	      // The length prefix counts UTF-8 bytes rather than chars, which is the count
	      // readOptionalString uses to slice the array; every Java platform must support UTF-8, so
	      // the catch is not reached in practice.
	      byte[] byteValue = value.getBytes("UTF-8");
	      os.writeCompressedInt(byteValue.length);
	      os.write(byteValue);
	    } catch (UnsupportedEncodingException ignore) {}
	  }
	 
	 /**
	  * Writes each element as a separate field under the same tag; a null array, or a null
	  * element, writes nothing for it.
	  */
	 protected static void writeStrings(BinaryStream os, int tag, String[] values) {
		    if (values == null) return;
		    for (int i = 0; i < values.length; i++)
		      writeString(os, tag, values[i]);
		  }

	 /**
	  * Each int field is a tag, a size byte of 1, 2 or 4, and the value in that width;
	  * readOptionalInt switches on the size. Example: 100 writes tag, 1, 100; 1000 writes tag, 2,
	  * then a short; 70000 writes tag, 4, then an int. The bounds are exclusive, so -128 takes the
	  * two-byte form.
	  */
	 protected static void writeInt(BinaryStream os, int tag, int value)
	  {
	    os.writeByte(tag);
	    if ((value > -128) && (value < 128)) {
	      os.writeByte(1);
	      os.writeByte(value);
	    } else {
	      if ((value > -32768) && (value < 32768)) {
	        os.writeByte(2);
	        os.writeShort(value);
	      } else {
	        os.writeByte(4);
	        os.writeInt(value);
	      }
	      
	    }
	    
	  }

	 /**
	  * Same tag, size, value layout as a one-byte writeInt, with 1 for true and 0 for false.
	  */
	 protected static void writeBoolean(BinaryStream os, int tag, boolean value) {
	    os.writeByte(tag);
	    os.writeByte(1);
	    os.writeByte((value) ? 1 : 0);
	  }

	 /**
	  * Size byte 8 comes before the double; readOptionalDouble reads this size and discards it. An
	  * exception from writeDouble is swallowed after the tag and size are already out.
	  */
	 protected static void writeDouble(BinaryStream os, int tag, double value) {
	    os.writeByte(tag);
	    os.writeByte(8);
	    try {
	      os.writeDouble(value);
	    } catch (Exception e) {
	    }
	    return;
	  }

	 /**
	  * Tag, compressed byte count, then the raw bytes; unlike writeString, value must not be null
	  * because its length is read directly.
	  */
	 protected static void writeBytes(BinaryStream os, int tag, byte[] value) {
	    os.writeByte(tag);
	    os.writeCompressedInt(value.length);
	    os.write(value);
	  }

	 /**
	  * A null buffer writes no field at all, so readOptionalBlob returns null for it on the read
	  * side.
	  */
	 protected static void writeBlob(BinaryStream os, int tag, IntPairBuffer blob) {
	    if (blob == null) return;
	    writeBytes(os, tag, blob.getBytes());
	  }

	 /**
	  * Container record: the mark is returned without backpatching because parseRecord reads
	  * nested records after the fields until the length runs out. The caller writes any child
	  * records and then calls backpatchLength(os, mark).
	  */
	 public static int writeRoute(BinaryStream os, int distance, int time, String routeName, String folderHeirarchy, int shortest, int avoidHighways, int avoidTolls) {
	    int mark = writeHeader(os, (byte)1);
	    writeInt(os, 1, distance);
	    writeInt(os, 2, time);
	    writeString(os, 3, routeName);
	    writeString(os, 4, folderHeirarchy);
	    // The option fields use tags 125 to 127, and parseRecord asks for them in this same order
	    // after tag 4; hasTag looks only one byte ahead, so the write order here must match the
	    // read order there.
	    writeInt(os, 125, shortest);
	    writeInt(os, 126, avoidHighways);
	    writeInt(os, 127, avoidTolls);
	    return mark;
	  }

	 /**
	  * Leaf record: its length is backpatched before returning, so no child records can be nested
	  * inside it.
	  */
	 public static void writeLocation(BinaryStream os, int x, int y, int zoom, String label, String description, String address, String city, String region, String country, String postalCode, String phone, String fax, String url, String email, String categories, double rating, String source, String sponsored, String folderHeirarchy, String phoneUrl, String urlTransaction, int merit) {
	    int mark = writeHeader(os, (byte)2);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, zoom);
	    writeString(os, 4, label);
	    writeString(os, 5, description);
	    writeString(os, 6, address);
	    writeString(os, 7, city);
	    writeString(os, 8, region);
	    writeString(os, 9, country);
	    writeString(os, 10, postalCode);
	    writeString(os, 11, phone);
	    writeString(os, 12, fax);
	    writeString(os, 13, url);
	    writeString(os, 14, email);
	    writeString(os, 15, categories);
	    // The rating is always written, so tag 16 is present in every location record this method
	    // produces.
	    writeDouble(os, 16, rating);
	    writeString(os, 17, source);
	    writeString(os, 18, sponsored);
	    writeString(os, 19, folderHeirarchy);
	    writeString(os, 20, phoneUrl);
	    writeString(os, 20, urlTransaction);
	    writeInt(os, 21, merit);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Container record like writeRoute; the caller appends any children and finishes with
	  * backpatchLength(os, mark).
	  */
	 public static int writePath(BinaryStream os, IntPairBuffer d, int type, String id, String layer, String stroke, int strokeWidth, double opacity, IntPairBuffer xPts, IntPairBuffer yPts, IntPairBuffer pointTypes, IntPairBuffer offsets, int closed) {
	    int mark = writeHeader(os, (byte)4);
	    writeBlob(os, 1, d);
	    writeInt(os, 2, type);
	    writeString(os, 3, id);
	    writeString(os, 4, layer);
	    writeString(os, 5, stroke);
	    writeInt(os, 6, strokeWidth);
	    // Opacity is always written here; a path record missing tag 7 reads back as 1.0 through
	    // readOptionalDouble.
	    writeDouble(os, 7, opacity);
	    writeBlob(os, 8, xPts);
	    writeBlob(os, 9, yPts);
	    writeBlob(os, 10, pointTypes);
	    writeBlob(os, 11, offsets);
	    writeInt(os, 12, closed);
	    return mark;
	  }

	 /**
	  * Leaf record whose eleven fields are read back by parseRecord in exactly this tag order, 1
	  * to 11.
	  */
	 public static void writeInstruction(BinaryStream os, int x, int y, int action, int actionInfo, String name, int distance, String address, String description, String exit, String connector, String towards) {
	    int mark = writeHeader(os, (byte)5);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, action);
	    writeInt(os, 4, actionInfo);
	    writeString(os, 5, name);
	    writeInt(os, 6, distance);
	    writeString(os, 7, address);
	    writeString(os, 8, description);
	    writeString(os, 9, exit);
	    writeString(os, 10, connector);
	    writeString(os, 11, towards);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Leaf record holding an optional point blob and a type int; the int is always written even
	  * when the blob is null.
	  */
	 public static void writeProfile(BinaryStream os, IntPairBuffer pathData, int type) {
	    int mark = writeHeader(os, (byte)6);
	    writeBlob(os, 1, pathData);
	    writeInt(os, 2, type);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Container record; its three option ints use tags 1 to 3 here, unlike writeRoute which
	  * stores the same values under 125 to 127.
	  */
	 public static int writeGetRoute(BinaryStream os, int shortest, int avoidHighways, int avoidTolls) {
	    int mark = writeHeader(os, (byte)17);
	    writeInt(os, 1, shortest);
	    writeInt(os, 2, avoidHighways);
	    writeInt(os, 3, avoidTolls);
	    
	    return mark;
	  }

	 public static void writeLegalNotice(BinaryStream os, String label) {
	    int mark = writeHeader(os, (byte)18);
	    writeString(os, 1, label);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Container record; the caller must call backpatchLength with the returned mark after writing
	  * children.
	  */
	 public static int writePoi(BinaryStream os, String id, String source, int x, int y, int zoom) {
	    int mark = writeHeader(os, (byte)19);
	    writeString(os, 1, id);
	    writeString(os, 2, source);
	    writeInt(os, 3, x);
	    writeInt(os, 4, y);
	    writeInt(os, 5, zoom);
	    return mark;
	  }

	 /**
	  * Four optional strings, two ints that are always present and an optional blob; complete on
	  * return.
	  */
	 public static void writeRequest(BinaryStream os, String pin, String clientVersion, String osVersion, String deviceModel, int vendorId, int language, IntPairBuffer charsets)
	  {
	    int mark = writeHeader(os, (byte)20);
	    writeString(os, 1, pin);
	    writeString(os, 2, clientVersion);
	    writeString(os, 3, osVersion);
	    writeString(os, 4, deviceModel);
	    writeInt(os, 5, vendorId);
	    writeInt(os, 6, language);
	    writeBlob(os, 7, charsets);
	    backpatchLength(os, mark);
	  }

	 public static void writeGetLayerDictionary(BinaryStream os, String version) {
	    int mark = writeHeader(os, (byte)21);
	    writeString(os, 1, version);
	    backpatchLength(os, mark);
	  }

	 public static void writeGetStringDictionaries(BinaryStream os, String version) {
	    int mark = writeHeader(os, (byte)22);
	    writeString(os, 1, version);
	    backpatchLength(os, mark);
	  }

	 /**
	  * The zoom is stored as a string field here, while x and y are int fields.
	  */
	 public static void writeGetMapletIndex(BinaryStream os, String zoom, int x, int y) {
	    int mark = writeHeader(os, (byte)23);
	    writeString(os, 1, zoom);
	    writeInt(os, 2, x);
	    writeInt(os, 3, y);
	    backpatchLength(os, mark);
	  }

	 /**
	  * The layers blob is optional; with it null, the record ends after the height field.
	  */
	 public static void writeGetMapArea(BinaryStream os, String zoom, int x, int y, int width, int height, IntPairBuffer layers) {
	    int mark = writeHeader(os, (byte)24);
	    writeString(os, 1, zoom);
	    writeInt(os, 2, x);
	    writeInt(os, 3, y);
	    writeInt(os, 4, width);
	    writeInt(os, 5, height);
	    writeBlob(os, 6, layers);
	    backpatchLength(os, mark);
	  }

	 public static void writeGetDEntries(BinaryStream os, String zoom, int x, int y, int layer, IntPairBuffer dentries)
	  {
	    int mark = writeHeader(os, (byte)25);
	    writeString(os, 1, zoom);
	    writeInt(os, 2, x);
	    writeInt(os, 3, y);
	    writeInt(os, 4, layer);
	    writeBlob(os, 5, dentries);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Leaf record; status is always written, statusMessage only when non-null.
	  */
	 public static void writeResponse(BinaryStream os, int status, String statusMessage) {
	    int mark = writeHeader(os, (byte)26);
	    writeInt(os, 1, status);
	    writeString(os, 2, statusMessage);
	    backpatchLength(os, mark);
	  }

	 /**
	  * pinIndex is stored under tag 1, and parseRecord hands that value to onDictionary as its id
	  * argument.
	  */
	 public static void writeDictionary(BinaryStream os, int pinIndex, String strings) {
	    int mark = writeHeader(os, (byte)27);
	    writeInt(os, 1, pinIndex);
	    writeString(os, 2, strings);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Container record with a single optional version string; child records follow before the
	  * caller backpatches.
	  */
	 public static int writeStringsDictionary(BinaryStream os, String version) {
	    int mark = writeHeader(os, (byte)28);
	    writeString(os, 1, version);
	    
	    return mark;
	  }

	 /**
	  * Container record; the caller closes it with backpatchLength after any children.
	  */
	 public static int writeLayer(BinaryStream os, int id, String label, String type, int associatedLayer, int labelId, int hwyMarker, int zOrder) {
	    int mark = writeHeader(os, (byte)29);
	    writeInt(os, 1, id);
	    writeString(os, 2, label);
	    writeString(os, 3, type);
	    writeInt(os, 4, associatedLayer);
	    writeInt(os, 5, labelId);
	    writeInt(os, 6, hwyMarker);
	    writeInt(os, 7, zOrder);
	    
	    return mark;
	  }

	 /**
	  * All ten fields are ints and always written, so each record carries tags 1 to 10.
	  */
	 public static void writeLayerInfo(BinaryStream os, int minZoom, int maxZoom, int strokeWidth, int strokeColor, int fillWidth, int fillColor, int opacity, int optional, int minArea, int maxArea) {
	    int mark = writeHeader(os, (byte)30);
	    writeInt(os, 1, minZoom);
	    writeInt(os, 2, maxZoom);
	    writeInt(os, 3, strokeWidth);
	    writeInt(os, 4, strokeColor);
	    writeInt(os, 5, fillWidth);
	    writeInt(os, 6, fillColor);
	    writeInt(os, 7, opacity);
	    writeInt(os, 8, optional);
	    writeInt(os, 9, minArea);
	    writeInt(os, 10, maxArea);
	    backpatchLength(os, mark);
	  }

	 /**
	  * The only field uses tag 2, the tag parseRecord reads for the class label; there is no tag 1
	  * field.
	  */
	 public static int writeClass(BinaryStream os, String label) {
	    int mark = writeHeader(os, (byte)31);
	    writeString(os, 2, label);
	    return mark;
	  }

	 /**
	  * Container record; backgroundColor is always written, version only when non-null.
	  */
	 public static int writeLayerDictionary(BinaryStream os, String version, int backgroundColor) {
	    int mark = writeHeader(os, (byte)32);
	    writeString(os, 1, version);
	    writeInt(os, 2, backgroundColor);
	    return mark;
	  }

	 public static void writeGetLocation(BinaryStream os, int x, int y, int width, int height, String searchString, String address, String city, String region, String country, String postalCode) {
	    int mark = writeHeader(os, (byte)33);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, width);
	    writeInt(os, 4, height);
	    writeString(os, 5, searchString);
	    writeString(os, 6, address);
	    writeString(os, 7, city);
	    writeString(os, 8, region);
	    writeString(os, 9, country);
	    writeString(os, 10, postalCode);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Container record. Example: writeChoice(os, 5) writes tag 34 and the slot, then 1, 1, 5;
	  * with no children, backpatchLength(os, mark) then stores a length of 3.
	  */
	 public static int writeChoice(BinaryStream os, int zoom) {
	    int mark = writeHeader(os, (byte)34);
	    writeInt(os, 1, zoom);
	    return mark;
	  }

	 public static void writeGetPOIs(BinaryStream os, int x, int y, int width, int height, String searchString) {
	    int mark = writeHeader(os, (byte)35);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, width);
	    writeInt(os, 4, height);
	    writeString(os, 5, searchString);
	    backpatchLength(os, mark);
	  }

	 /**
	  * All four fields are blobs, each skipped when null.
	  */
	 public static void writePois(BinaryStream os, IntPairBuffer x, IntPairBuffer y, IntPairBuffer type, IntPairBuffer priority) {
	    int mark = writeHeader(os, (byte)36);
	    writeBlob(os, 1, x);
	    writeBlob(os, 2, y);
	    writeBlob(os, 3, type);
	    writeBlob(os, 4, priority);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Leaf record: one optional string followed by four ints that are always written.
	  */
	 public static void writePathLabel(BinaryStream os, String text, int prefix, int before, int after, int suffix)
	  {
	    int mark = writeHeader(os, (byte)37);
	    writeString(os, 1, text);
	    writeInt(os, 2, prefix);
	    writeInt(os, 3, before);
	    writeInt(os, 4, after);
	    writeInt(os, 5, suffix);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Leaf record: an optional string and three optional blobs.
	  */
	 public static void writeHwyMarker(BinaryStream os, String text, IntPairBuffer prefix, IntPairBuffer suffix, IntPairBuffer type)
	  {
	    int mark = writeHeader(os, (byte)38);
	    writeString(os, 1, text);
	    writeBlob(os, 2, prefix);
	    writeBlob(os, 3, suffix);
	    writeBlob(os, 4, type);
	    backpatchLength(os, mark);
	  }

	 /**
	  * Container record; the caller backpatches after any children.
	  */
	 public static int writeDentry(BinaryStream os, int x, int y, int width, int height, int scale) {
	    int mark = writeHeader(os, (byte)39);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, width);
	    writeInt(os, 4, height);
	    writeInt(os, 5, scale);
	    return mark;
	  }

	 /**
	  * Container record with the same five int fields as writeDentry under a different record tag.
	  */
	 public static int writeMaplet(BinaryStream os, int x, int y, int width, int height, int scale) {
	    int mark = writeHeader(os, (byte)40);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, width);
	    writeInt(os, 4, height);
	    writeInt(os, 5, scale);
	    return mark;
	  }

	 /**
	  * Container record; the caller backpatches after any children.
	  */
	 public static int writeMap(BinaryStream os, int x, int y, int width, int height) {
	    int mark = writeHeader(os, (byte)41);
	    writeInt(os, 1, x);
	    writeInt(os, 2, y);
	    writeInt(os, 3, width);
	    writeInt(os, 4, height);
	    return mark;
	  }

	 // Consumes the tag byte if it matches; otherwise leaves the position unchanged.
	 protected boolean hasTag(BinaryStream input, int endPos, int tag)
	    throws EOFException
	  {
	    // Reaching endPos means this record's bytes are used up; returning false without reading
	    // keeps the next record's tag byte from being taken for a field.
	    if (input.getPosition() == endPos)
	      return false;
	    int inpTag = input.readByte();
	    if (inpTag != tag) {
	      // Rewinding one byte lets the next readOptional call test the same byte against its own
	      // tag; this is how absent fields are passed over, and it requires fields to appear in
	      // the order the reader asks for them.
	      input.setPosition(input.getPosition() - 1);
	      return false;
	    }
	    return true;
	  }

	 protected int readOptionalInt(BinaryStream input, int endPos, int tag)
	    throws EOFException
	  {
	    // An absent field reads as 0, the same default readIntAttribute gives a missing XML
	    // attribute.
	    if (!hasTag(input, endPos, tag)) {
	      return 0;
	    }
	    // The size written by writeInt picks the read width; any other size returns 0 without
	    // consuming the value bytes.
	    switch (input.readCompressedInt())
	    {
	    case 1:
	      return input.readByte();
	    case 2:
	      return input.readShort();
	    case 4:
	      return input.readInt();
	    }
	    return 0;
	  }

	 protected int readIntAttribute(Attributes attrs, String attr, String attrShort)
	  {
	    // The long attribute name wins when both are present; the short name is only looked up
	    // when the long one is missing.
	    String val = attrs.getValue(attr);
	    if (val == null) {
	      val = attrs.getValue(attrShort);
	    }
	    // Non-numeric text throws NumberFormatException, which parseStream does not catch, so it
	    // leaves the parse and reaches the caller.
	    return (val == null) ? 0 : Integer.parseInt(val);
	  }

	 protected int readIntAttribute(Attributes attrs, String attr)
		  {
		    String val = attrs.getValue(attr);
		    // Single-name form: missing gives 0, non-numeric text throws NumberFormatException.
		    return (val == null) ? 0 : Integer.parseInt(val);
		  }
	
	 protected String readOptionalString(BinaryStream input, int endPos, int tag)
	    throws EOFException
	  {
	    if (!hasTag(input, endPos, tag))
	      return null;
	    // The length is checked against the remaining bytes before slicing, so a bad length raises
	    // EOFException instead of reading past the buffer; parseRecord catches it.
	    int len = input.readCompressedInt();
	    if (len < 0 || len > input.available())
	      throw new EOFException();
	    try {
	      // Decodes directly from the stream's backing array at the current position, then skips
	      // the same count so the next field starts right after the string.
	      String s = new String(input.getArray(), input.getPosition(), len, "UTF-8");
	      input.skipBytes(len);
	      return s;
	    } catch (UnsupportedEncodingException ue) {
	    }
	    return null;
	  }

	 protected String getAttribute(Attributes attrs, String attr, String attrShort) {
	    // Returns null when neither name is present; as in readIntAttribute the long name takes
	    // precedence.
	    String val = attrs.getValue(attr);
	    if (val == null) {
	      val = attrs.getValue(attrShort);
	    }
	    return val;
	  }

	 protected String getAttribute(Attributes attrs, String attr) {
		    return attrs.getValue(attr);
		  }

	 protected double readOptionalDouble(BinaryStream input, int endPos, int tag)
	  {
	    try {
	      // Absent fields and any read failure give 1.0, not 0; this matches readDoubleAttribute
	      // and is the one reader that catches exceptions itself instead of declaring
	      // EOFException.
	      if (!hasTag(input, endPos, tag))
	        return 1.0D;
	      // The size value written by writeDouble is read only to advance past it.
	      input.readCompressedInt();
	      double val = input.readDouble();
	      return val;
	    } catch (Exception e) {
	    }
	    return 1.0D;
	  }

	 protected double readDoubleAttribute(Attributes attrs, String attr, String attrShort)
	  {
	    String val = attrs.getValue(attr);
	    if (val == null) {
	      val = attrs.getValue(attrShort);
	    }
	    // Missing attributes give 1.0, like an absent binary double; non-numeric text throws
	    // NumberFormatException.
	    return (val == null) ? 1.0D : Double.parseDouble(val);
	  } 

	 protected double readDoubleAttribute(Attributes attrs, String attr)
	  {
	    String val = attrs.getValue(attr);
	    return (val == null) ? 1.0D : Double.parseDouble(val);
	  }
	 
	 protected IntPairBuffer readOptionalBlob(BinaryStream input, int endPos, int tag)
	    throws EOFException
	  {
	    if (!hasTag(input, endPos, tag)) {
	      return null;
	    }
	    // After the tag has been consumed, the IntPairBuffer constructor reads the blob from the
	    // stream.
	    IntPairBuffer val = new IntPairBuffer(input);
	    return val;
	  }

	 protected IntPairBuffer readBlobAttribute(Attributes attrs, String attr)
	  {
	    String val = attrs.getValue(attr);
	    // Builds the buffer from the attribute text; a missing attribute gives null, the same
	    // result as an absent binary field.
	    return (val == null) ? null : new IntPairBuffer(val);
	  }

	 /**
	  * Maps "line" to TYPE_LINE and "points" to TYPE_POINTS; anything else, null included, gives 0.
	  */
	 int parseType(Attributes attrs, String value)
	  {
	    if ("line".equals(value)) {
	      return TYPE_LINE;
	    }
	    if ("points".equals(value)) {
	      return TYPE_POINTS;
	    }
	    return 0;
	  }

	 int parseAltitudeMode(Attributes attrs, String value)
	  {
	    // value must be non-null because equals is called on it; a string that matches no branch
	    // gives 0.
	    if (value.equals("points")) {
	      return ALTITUDE_MODE_RELATIVE;
	    }
	    if (value.equals("altitude")) {
	      return ALTITUDE_MODE_ABSOLUTE;
	    }
	    if (value.equals("altitude")) {
	      return ALTITUDE_MODE_CLAMPED;
	    }
	    return 0;
	  }

	 protected String[] readOptionalStrings(BinaryStream input, int endPos, int tag)
	  {
	    return null;
	  }

	 public void parseRecords(BinaryStream input)
	  {
	    // Reads top-level records back to back until the stream reports nothing available; nested
	    // records are handled inside parseRecord, not by this loop.
	    while (input.available() > 0)
	      parseNext(input);
	  }

	private void parseNext(BinaryStream input) {
	    parseRecord(input);
	  }

	 // Reads one record (tag, length, fields) and, for container records, its nested records.
	 private void parseRecord(BinaryStream input)
	  {
	    // An EOFException from a truncated or badly sized record ends only this record's parse,
	    // without the seek to its end; the loop that called it, in parseRecords or a parent
	    // record, carries on.
	    try {
	      int recTag = input.readByte();
	      // Values outside 0 to available are rejected before any field is read, so ep never
	      // points past the buffer.
	      int recLen = input.readCompressedInt();
	      if (recLen < 0 || recLen > input.available())
	        throw new EOFException();
	      // ep bounds every field read through hasTag and every nested-record loop for this
	      // record.
	      int ep = input.getPosition() + recLen;
	      switch (recTag) {
	      case 1:
	        // Java evaluates arguments left to right, so the reads run in tag order 1, 2, 3, 4,
	        // 125, 126, 127, as writeRoute writes them; reordering the arguments would make later
	        // hasTag checks miss their fields.
	        onRoute(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalString(input, ep, 3), readOptionalString(input, ep, 4), readOptionalInt(input, ep, 125), readOptionalInt(input, ep, 126), readOptionalInt(input, ep, 127));

	        // Whatever remains before ep after the fields is parsed as child records, each
	        // delivered between onRoute and onRouteEnd; the same pattern recurs for every
	        // container case below.
	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onRouteEnd();
	        break;
	      case 2:
	        // Location has no children; any bytes left before ep are dropped by the seek after the
	        // switch.
	        onLocation(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalString(input, ep, 4), readOptionalString(input, ep, 5), readOptionalString(input, ep, 6), readOptionalString(input, ep, 7), readOptionalString(input, ep, 8), readOptionalString(input, ep, 9), readOptionalString(input, ep, 10), readOptionalString(input, ep, 11), readOptionalString(input, ep, 12), readOptionalString(input, ep, 13), readOptionalString(input, ep, 14), readOptionalString(input, ep, 15), readOptionalDouble(input, ep, 16), readOptionalString(input, ep, 17), readOptionalString(input, ep, 18), readOptionalString(input, ep, 19), readOptionalString(input, ep, 20), readOptionalString(input, ep, 20), readOptionalInt(input, ep, 21));

	        break;
	      case 4:
	    	  // Missing blobs arrive as null, missing ints as 0 and a missing opacity as 1.0.
	    	  onPath(readOptionalBlob(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalString(input, ep, 3), readOptionalString(input, ep, 4), readOptionalString(input, ep, 5), readOptionalInt(input, ep, 6), readOptionalDouble(input, ep, 7), readOptionalBlob(input, ep, 8), readOptionalBlob(input, ep, 9), readOptionalBlob(input, ep, 10), readOptionalBlob(input, ep, 11), readOptionalInt(input, ep, 12));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onPathEnd();
	        break;
	      case 5:
	    	  onInstruction(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalString(input, ep, 5), readOptionalInt(input, ep, 6), readOptionalString(input, ep, 7), readOptionalString(input, ep, 8), readOptionalString(input, ep, 9), readOptionalString(input, ep, 10), readOptionalString(input, ep, 11));

	        break;
	      case 6:
	    	  onProfile(readOptionalBlob(input, ep, 1), readOptionalInt(input, ep, 2));
	        
	        break;
	      case 17:
	    	  // Reads the three option ints from tags 1 to 3, the layout writeGetRoute uses.
	    	  onGetRoute(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3));
	        
	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onGetRouteEnd();
	        break;
	      case 18:
	    	  onLegalNotice(readOptionalString(input, ep, 1));
	        
	        break;
	      case 19:
	    	  onPoi(readOptionalString(input, ep, 1), readOptionalString(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onPoiEnd();
	        break;
	      case 20:
	    	  // The vendor id and language are read as ints from tags 5 and 6, and the charsets
	    	  // blob from tag 7.
	    	  onRequest(readOptionalString(input, ep, 1), readOptionalString(input, ep, 2), readOptionalString(input, ep, 3), readOptionalString(input, ep, 4), readOptionalInt(input, ep, 5), readOptionalInt(input, ep, 6), readOptionalBlob(input, ep, 7));

	        break;
	      case 21:
	    	  onGetLayerDictionary(readOptionalString(input, ep, 1));
	        
	        break;
	      case 22:
	    	  onGetStringDictionaries(readOptionalString(input, ep, 1));
	        
	        break;
	      case 23:
	    	  onGetMapletIndex(readOptionalString(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3));

	        break;
	      case 24:
	    	  onGetMapArea(readOptionalString(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5), readOptionalBlob(input, ep, 6));

	        break;
	      case 25:
	    	  onGetDEntries(readOptionalString(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalBlob(input, ep, 5));

	        break;
	      case 26:
	    	  onResponse(readOptionalInt(input, ep, 1), readOptionalString(input, ep, 2));

	        break;
	      case 27:
	    	  // The int under tag 1 is passed as the dictionary id.
	    	  onDictionary(readOptionalInt(input, ep, 1), readOptionalString(input, ep, 2));

	        break;
	      case 28:
	    	  onStringsDictionary(readOptionalString(input, ep, 1));
	        
	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onStringsDictionaryEnd();
	        break;
	      case 29:
	    	  onLayer(readOptionalInt(input, ep, 1), readOptionalString(input, ep, 2), readOptionalString(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5), readOptionalInt(input, ep, 6), readOptionalInt(input, ep, 7));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onLayerEnd();
	        break;
	      case 30:
	    	  onLayerInfo(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5), readOptionalInt(input, ep, 6), readOptionalInt(input, ep, 7), readOptionalInt(input, ep, 8), readOptionalInt(input, ep, 9), readOptionalInt(input, ep, 10));

	        break;
	      case 31:
	    	  // Class reads its label from tag 2, matching writeClass.
	    	  onClass(readOptionalString(input, ep, 2));
	        
	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onClassEnd();
	        break;
	      case 32:
	    	  onLayerDictionary(readOptionalString(input, ep, 1), readOptionalInt(input, ep, 2));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onLayerDictionaryEnd();
	        break;
	      case 33:
	    	  onGetLocation(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalString(input, ep, 5), readOptionalString(input, ep, 6), readOptionalString(input, ep, 7), readOptionalString(input, ep, 8), readOptionalString(input, ep, 9), readOptionalString(input, ep, 10));
	        
	        break;
	      case 34:
	    	  onChoice(readOptionalInt(input, ep, 1));
	        
	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onChoiceEnd();
	        break;
	      case 35:
	    	  onGetPOIs(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalString(input, ep, 5));
	        
	        break;
	      case 36:
	    	  onPois(readOptionalBlob(input, ep, 1), readOptionalBlob(input, ep, 2), readOptionalBlob(input, ep, 3), readOptionalBlob(input, ep, 4));
	        
	        break;
	      case 37:
	    	  onPathLabel(readOptionalString(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5));
	        
	        break;
	      case 38:
	    	  onHwyMarker(readOptionalString(input, ep, 1), readOptionalBlob(input, ep, 2), readOptionalBlob(input, ep, 3), readOptionalBlob(input, ep, 4));
	        
	        break;
	      case 39:
	    	  onDentry(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onDentryEnd();
	        break;
	      case 40:
	    	  onMaplet(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4), readOptionalInt(input, ep, 5));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onMapletEnd();
	        break;
	      case 41:
	    	  onMap(readOptionalInt(input, ep, 1), readOptionalInt(input, ep, 2), readOptionalInt(input, ep, 3), readOptionalInt(input, ep, 4));

	        while (input.getPosition() < ep)
	          parseRecord(input);
	        onMapEnd();
	        break;
	      // Unrecognised record tags fire no callback; the seek below skips their whole body, so
	      // later records stay aligned.
	      default:
	        break;
	      }
	      // Seeking to ep after every case discards unread fields and bytes, keeping the next
	      // record aligned regardless of how much the case consumed.
	      input.setPosition(ep);
	    } catch (EOFException ignore) {}
	  }
	 
	 
	 public void parseContent(String contentType, Object input) {
	   
	   // Content types beginning with "application" get the binary pass; parseXml is called
	   // afterwards for every content type. contentType must be non-null.
	   if(0 == contentType.indexOf("application")) {
	     parseBinary(input);
	   }
	   parseXml(input);
	 }

	  
	 /**
	  * Accepts a BinaryStream as is or wraps a byte array over its full length; any other input
	  * type is ignored.
	  */
	 void parseBinary(Object input) {
	   BinaryStream bis = null;
	   if (input instanceof BinaryStream)
	     bis = (BinaryStream)input;
	   else if (input instanceof byte[]) {
	     byte[] byteInput = (byte[])input;
	     bis = new BinaryStream(byteInput, 0, byteInput.length, true);
	   }
	   if (bis == null)
	     return;
	   parseRecords(bis);
	 }

	  
	 void parseXml(Object input) {
	   // A byte array is wrapped as an input stream, an InputStream is parsed directly, and other
	   // types match none of the three checks and do nothing.
	   if (input instanceof byte[]) {
	     byte[] byteInput = (byte[])input;
	     parseStream(new ByteArrayInputStream(byteInput));
	   }
	   if (input instanceof InputStream) {
	     parseStream((InputStream)input);
	   }
	   // String.getBytes() uses the platform default charset, so the bytes handed to the parser
	   // depend on it.
	   if ((input instanceof String))
	     parseStream(new ByteArrayInputStream(((String)input).getBytes()));
	 }

	 public void parseStream(InputStream input)
	  {
	    try {
	      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	      // element callbacks match on the local name
	      saxParserFactory.setNamespaceAware(true);
	      // external entities are never resolved
	      saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      // This object is the handler, so the SAX callbacks below drive the same abstract onX
	      // methods the binary parser calls.
	      SAXParser saxParser = saxParserFactory.newSAXParser();
	      // Parse failures are swallowed below; callbacks already delivered before the failure
	      // stay delivered, and the caller gets no sign that the document stopped early.
	      saxParser.parse(input, this);
	    } catch (ParserConfigurationException ignore) {
	    } catch (IOException ignore) {
	    } catch (SAXException ignore) {
	    }
	  }

	  
	  /**
	   * Every onX receives fields with defaults already applied: 0 for missing ints, 1.0 for
	   * missing doubles and null for missing strings and blobs, from either input path.
	   */
	  public abstract void onRoute(int distance, int time, String routeName, String folderHeirarchy, int shortest, int avoidHighways, int avoidTolls);

	  
	  /**
	   * Called after all records nested in a route, or on the closing Route element, so nested
	   * callbacks fall between onRoute and this call.
	   */
	  public abstract void onRouteEnd();
	  
	  /**
	   * No end callback pairs with this; location records and elements hold no children.
	   */
	  public abstract void onLocation(int x, int y, int zoom, String label, String description, String address, String city, String region, String country, String postalCode, String phone, String fax, String url, String email, String categories, double rating, String source, String sponsored, String folderHeirarchy, String phoneUrl, String urlTransaction, int merit);

	  
	  /**
	   * From XML, type has gone through parseType and is TYPE_LINE, TYPE_POINTS or 0; from binary
	   * it is the raw int stored under tag 2.
	   */
	  public abstract void onPath(IntPairBuffer d, int type, String id, String layer, String stroke, int strokeWidth, double opacity, IntPairBuffer xPts, IntPairBuffer yPts, IntPairBuffer pointTypes, IntPairBuffer offsets, int closed);
	  
	  public abstract void onPathEnd();
	 
	  public abstract void onInstruction(int x, int y, int action, int actionInfo, String name, int distance, String address, String description, String exit, String connector, String towards);

	  
	  /**
	   * Leaf callback; type is decoded the same way as for onPath.
	   */
	  public abstract void onProfile(IntPairBuffer pathData, int type);

	  
	  public abstract void onGetRoute(int shortest, int avoidHighways, int avoidTolls);
	  
	  public abstract void onGetRouteEnd();
	 
	  public abstract void onLegalNotice(String label);
	 
	  /**
	   * Paired with onPoiEnd once nested records or elements are done.
	   */
	  public abstract void onPoi(String id, String source, int x, int y, int zoom);
	  
	  public abstract void onPoiEnd();

	  
	  public abstract void onRequest(String pin, String clientVersion, String osVersion, String deviceModel, int vendorId, int language, IntPairBuffer charsets);

	  
	  public abstract void onGetLayerDictionary(String version);

	  
	  public abstract void onGetStringDictionaries(String version);

	  
	  public abstract void onGetMapletIndex(String zoom, int x, int y);

	  
	  public abstract void onGetMapArea(String zoom, int x, int y, int width, int height, IntPairBuffer layers);

	  
	  public abstract void onGetDEntries(String zoom, int x, int y, int layer, IntPairBuffer dentries);

	  
	  public abstract void onResponse(int status, String statusMessage);

	  
	  /**
	   * id comes from tag 1 in binary input and from the id attribute in XML.
	   */
	  public abstract void onDictionary(int id, String strings);

	  
	  public abstract void onStringsDictionary(String version);

	  
	  public abstract void onStringsDictionaryEnd();

	  
	  /**
	   * Paired with onLayerEnd; children are delivered between the two calls.
	   */
	  public abstract void onLayer(int id, String label, String type, int associatedLayer, int labelId, int hwyMarker, int zOrder);
	  
	  public abstract void onLayerEnd();

	  
	  /**
	   * All ten values are ints on both paths; a missing one arrives as 0.
	   */
	  public abstract void onLayerInfo(int minZoom, int maxZoom, int strokeWidth, int strokeColor, int fillWidth, int fillColor, int opacity, int optional, int minArea, int maxArea);

	  
	  public abstract void onClass(String label);
	  
	  public abstract void onClassEnd();

	  
	  /**
	   * Paired with onLayerDictionaryEnd.
	   */
	  public abstract void onLayerDictionary(String version, int backgroundColor);
	  
	  public abstract void onLayerDictionaryEnd();

	  
	  public abstract void onGetLocation(int x, int y, int width, int height, String searchString, String address, String city, String region, String country, String postalCode);

	  
	  /**
	   * Paired with onChoiceEnd.
	   */
	  public abstract void onChoice(int zoom);
	  
	  public abstract void onChoiceEnd();

	  
	  public abstract void onGetPOIs(int x, int y, int width, int height, String searchString);

	  
	  public abstract void onPois(IntPairBuffer x, IntPairBuffer y, IntPairBuffer type, IntPairBuffer priority);

	  
	  public abstract void onPathLabel(String text, int prefix, int before, int after, int suffix);

	  
	  public abstract void onHwyMarker(String text, IntPairBuffer prefix, IntPairBuffer suffix, IntPairBuffer type);

	  
	  /**
	   * Paired with onDentryEnd.
	   */
	  public abstract void onDentry(int x, int y, int width, int height, int scale);
	  
	  public abstract void onDentryEnd();

	  
	  /**
	   * Paired with onMapletEnd.
	   */
	  public abstract void onMaplet(int x, int y, int width, int height, int scale);
	  
	  public abstract void onMapletEnd();

	  
	  /**
	   * Paired with onMapEnd.
	   */
	  public abstract void onMap(int x, int y, int width, int height);
	  
	  public abstract void onMapEnd();

	  
	  /**
	   * Text content is ignored; values reach the callbacks only through attributes.
	   */
	  @Override
	  public void characters(char[] ch, int start, int length)
	  {
	  }

	  
	  @Override
	  public void endDocument()
	  {
	  }

	  
	  /**
	   * Fires end callbacks only for container elements, the ones whose binary records allow
	   * children; leaf elements return without a call. Matching is case-insensitive on the local
	   * name.
	   */
	  @Override
	  public void endElement(String uri, String localName, String qName)
	  {
	    if (localName.equalsIgnoreCase("Route")) {
	      onRouteEnd();
	    } else {
	      if (localName.equalsIgnoreCase("Location")) {
	        return;
	      }
	      if (localName.equalsIgnoreCase("Path")) {
	        onPathEnd();
	      } else {
	        if (localName.equalsIgnoreCase("Instruction")) {
	          return;
	        }
	        if (localName.equalsIgnoreCase("Profile")) {
	          return;
	        }if (localName.equalsIgnoreCase("GetRoute")) {
	          onGetRouteEnd();
	        } else {
	          if (localName.equalsIgnoreCase("LegalNotice")) {
	            return;
	          }
	          if (localName.equalsIgnoreCase("Poi")) {
	            onPoiEnd();
	          } else {
	            if (localName.equalsIgnoreCase("Request")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("GetLayerDictionary")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("GetStringDictionaries")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("GetMapletIndex")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("GetMapArea")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("GetDEntries")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("Response")) {
	              return;
	            }
	            if (localName.equalsIgnoreCase("Dictionary")) {
	              return;
	            }if (localName.equalsIgnoreCase("StringsDictionary")) {
	              onStringsDictionaryEnd();
	            } else {
	              if (localName.equalsIgnoreCase("Layer")) {
	                onLayerEnd();
	              } else {
	                if (localName.equalsIgnoreCase("LayerInfo")) {
	                  return;
	                }
	                if (localName.equalsIgnoreCase("Class")) {
	                  onClassEnd();
	                } else {
	                  if (localName.equalsIgnoreCase("LayerDictionary")) {
	                    onLayerDictionaryEnd();
	                  } else {
	                    if (localName.equalsIgnoreCase("GetLocation")) {
	                      return;
	                    }
	                    if (localName.equalsIgnoreCase("Choice")) {
	                      onChoiceEnd();
	                    } else {
	                      if (localName.equalsIgnoreCase("GetPOIs")) {
	                        return;
	                      }
	                      if (localName.equalsIgnoreCase("Pois")) {
	                        return;
	                      }
	                      if (localName.equalsIgnoreCase("PathLabel")) {
	                        return;
	                      }
	                      if (localName.equalsIgnoreCase("HwyMarker")) {
	                        return;
	                      }
	                      if (localName.equalsIgnoreCase("Dentry")) {
	                        onDentryEnd();
	                      } else {
	                        if (localName.equalsIgnoreCase("Maplet")) {
	                          onMapletEnd();
	                        } else {
	                          // A name matching none of the checks falls through without any call.
	                          if (localName.equalsIgnoreCase("Map"))
	                            onMapEnd();
	                        }
	                      }
	                    }
	                  }
	                }
	              }
	            }
	          }
	        }
	      }
	    }
	  }

	  
	  /**
	   * Recoverable parser errors are ignored, so parsing continues past them.
	   */
	  @Override
	  public void error(SAXParseException exception)
	  {
	  }

	  
	  /**
	   * Rethrowing stops the parse; parseStream catches it as a SAXException.
	   */
	  @Override
	  public void fatalError(SAXParseException exception) throws SAXParseException
	  {
	    throw exception;
	  }

	  
	  @Override
	  public void ignorableWhitespace(char[] ch, int start, int length)
	  {
	  }

	  
	  @Override
	  public void notationDecl(String name, String publicId, String systemId)
	  {
	  }

	  
	  @Override
	  public void processingInstruction(String target, String data)
	  {
	  }

	  
	  /**
	   * Returning null leaves entity resolution to the parser's default behaviour.
	   */
	  @Override
	  public InputSource resolveEntity(String publicId, String systemId)
	  {
	    return null;
	  }

	  
	  @Override
	  public void setDocumentLocator(Locator locator)
	  {
	  }

	  
	  @Override
	  public void startDocument()
	  {
	  }

	  
	  @Override
	  public void startElement(String uri, String localName, String qName, Attributes attrs)
	  {
	    // Names are matched case-insensitively on localName; an absent attribute takes the same
	    // default as an absent binary field.
	    if (localName.equalsIgnoreCase("Route")) {
	      onRoute(readIntAttribute(attrs, "distance"), readIntAttribute(attrs, "time"), getAttribute(attrs, "routeName"), getAttribute(attrs, "folderHeirarchy"), readIntAttribute(attrs, "shortest", "s"), readIntAttribute(attrs, "avoidHighways", "ah"), readIntAttribute(attrs, "avoidTolls", "at"));

	    }
	    else if (localName.equalsIgnoreCase("Location")) {
	      // x accepts the attribute "x" or "lon" and y accepts "y" or "lat", the long name taking
	      // precedence.
	      onLocation(readIntAttribute(attrs, "x", "lon"), readIntAttribute(attrs, "y", "lat"), readIntAttribute(attrs, "zoom"), getAttribute(attrs, "label"), getAttribute(attrs, "description"), getAttribute(attrs, "address"), getAttribute(attrs, "city"), getAttribute(attrs, "region"), getAttribute(attrs, "country"), getAttribute(attrs, "postalCode"), getAttribute(attrs, "phone"), getAttribute(attrs, "fax"), getAttribute(attrs, "url"), getAttribute(attrs, "email"), getAttribute(attrs, "categories"), readDoubleAttribute(attrs, "rating"), getAttribute(attrs, "source"), getAttribute(attrs, "sponsored"), getAttribute(attrs, "folderHeirarchy"), getAttribute(attrs, "phoneUrl"), getAttribute(attrs, "urlTransaction"), readIntAttribute(attrs, "merit"));

	    }
	    else if (localName.equalsIgnoreCase("Path")) {
	      // The type text goes through parseType, so unknown text gives 0 and opacity defaults to
	      // 1.0 when missing.
	      onPath(readBlobAttribute(attrs, "d"), parseType(attrs, getAttribute(attrs, "type")), getAttribute(attrs, "id"), getAttribute(attrs, "layer"), getAttribute(attrs, "stroke"), readIntAttribute(attrs, "strokeWidth"), readDoubleAttribute(attrs, "opacity"), readBlobAttribute(attrs, "xPts"), readBlobAttribute(attrs, "yPts"), readBlobAttribute(attrs, "pointTypes"), readBlobAttribute(attrs, "offsets"), readIntAttribute(attrs, "closed"));

	    }
	    else if (localName.equalsIgnoreCase("Instruction")) {
	      // Each instruction attribute has a one- or two-letter short name that is consulted only
	      // when the long name is missing.
	      onInstruction(readIntAttribute(attrs, "x", "lon"), readIntAttribute(attrs, "y", "lat"), readIntAttribute(attrs, "action", "a"), readIntAttribute(attrs, "actionInfo", "i"), getAttribute(attrs, "name", "n"), readIntAttribute(attrs, "distance", "d"), getAttribute(attrs, "address", "ad"), getAttribute(attrs, "description", "de"), getAttribute(attrs, "exit", "e"), getAttribute(attrs, "connector", "c"), getAttribute(attrs, "towards", "t"));

	    }
	    else if (localName.equalsIgnoreCase("Profile")) {
	      // The profile type uses the same parseType mapping as Path.
	      onProfile(readBlobAttribute(attrs, "d"), parseType(attrs, getAttribute(attrs, "type")));
	    }
	    else if (localName.equalsIgnoreCase("GetRoute")) {
	      onGetRoute(readIntAttribute(attrs, "shortest", "s"), readIntAttribute(attrs, "avoidHighways", "ah"), readIntAttribute(attrs, "avoidTolls", "at"));

	    }
	    else if (localName.equalsIgnoreCase("LegalNotice")) {
	      onLegalNotice(getAttribute(attrs, "label"));

	    }
	    else if (localName.equalsIgnoreCase("Poi")) {
	      onPoi(getAttribute(attrs, "id"), getAttribute(attrs, "source"), readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "zoom"));

	    }
	    else if (localName.equalsIgnoreCase("Request")) {
	      // The vendor id is read from the attribute spelled "vendorID".
	      onRequest(getAttribute(attrs, "pin"), getAttribute(attrs, "clientVersion"), getAttribute(attrs, "osVersion"), getAttribute(attrs, "deviceModel"), readIntAttribute(attrs, "vendorID"), readIntAttribute(attrs, "language"), readBlobAttribute(attrs, "charsets"));

	    }
	    else if (localName.equalsIgnoreCase("GetLayerDictionary")) {
	      onGetLayerDictionary(getAttribute(attrs, "version"));

	    }
	    else if (localName.equalsIgnoreCase("GetStringDictionaries")) {
	      onGetStringDictionaries(getAttribute(attrs, "version"));

	    }
	    else if (localName.equalsIgnoreCase("GetMapletIndex")) {
	      onGetMapletIndex(getAttribute(attrs, "zoom"), readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"));

	    }
	    else if (localName.equalsIgnoreCase("GetMapArea")) {
	      onGetMapArea(getAttribute(attrs, "zoom"), readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "width"), readIntAttribute(attrs, "height"), readBlobAttribute(attrs, "layers"));

	    }
	    else if (localName.equalsIgnoreCase("GetDEntries")) {
	      onGetDEntries(getAttribute(attrs, "zoom"), readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "layer"), readBlobAttribute(attrs, "dentries"));

	    }
	    else if (localName.equalsIgnoreCase("Response")) {
	      onResponse(readIntAttribute(attrs, "status"), getAttribute(attrs, "statusMessage"));

	    }
	    else if (localName.equalsIgnoreCase("Dictionary")) {
	      onDictionary(readIntAttribute(attrs, "id"), getAttribute(attrs, "strings"));

	    }
	    else if (localName.equalsIgnoreCase("StringsDictionary")) {
	      onStringsDictionary(getAttribute(attrs, "version"));

	    }
	    else if (localName.equalsIgnoreCase("Layer")) {
	      // The label id is read from the attribute spelled "labelID".
	      onLayer(readIntAttribute(attrs, "id"), getAttribute(attrs, "label"), getAttribute(attrs, "type"), readIntAttribute(attrs, "associatedLayer"), readIntAttribute(attrs, "labelID"), readIntAttribute(attrs, "hwyMarker"), readIntAttribute(attrs, "zOrder"));

	    }
	    else if (localName.equalsIgnoreCase("LayerInfo")) {
	      // Opacity is an int attribute here, unlike the double opacity on Path.
	      onLayerInfo(readIntAttribute(attrs, "minZoom"), readIntAttribute(attrs, "maxZoom"), readIntAttribute(attrs, "strokeWidth"), readIntAttribute(attrs, "strokeColor"), readIntAttribute(attrs, "fillWidth"), readIntAttribute(attrs, "fillColor"), readIntAttribute(attrs, "opacity"), readIntAttribute(attrs, "optional"), readIntAttribute(attrs, "minArea"), readIntAttribute(attrs, "maxArea"));

	    }
	    else if (localName.equalsIgnoreCase("Class")) {
	      onClass(getAttribute(attrs, "label"));
	    }
	    else if (localName.equalsIgnoreCase("LayerDictionary")) {
	      onLayerDictionary(getAttribute(attrs, "version"), readIntAttribute(attrs, "backgroundColor"));

	    }
	    else if (localName.equalsIgnoreCase("GetLocation")) {
	      onGetLocation(readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "width"), readIntAttribute(attrs, "height"), getAttribute(attrs, "searchString"), getAttribute(attrs, "address"), getAttribute(attrs, "city"), getAttribute(attrs, "region"), getAttribute(attrs, "country"), getAttribute(attrs, "postalCode"));

	    }
	    else if (localName.equalsIgnoreCase("Choice")) {
	      onChoice(readIntAttribute(attrs, "zoom"));

	    }
	    else if (localName.equalsIgnoreCase("GetPOIs")) {
	      onGetPOIs(readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "width"), readIntAttribute(attrs, "height"), getAttribute(attrs, "searchString"));

	    }
	    else if (localName.equalsIgnoreCase("Pois")) {
	      // All four values are blobs built from attribute text; a missing attribute gives null.
	      onPois(readBlobAttribute(attrs, "x"), readBlobAttribute(attrs, "y"), readBlobAttribute(attrs, "type"), readBlobAttribute(attrs, "priority"));

	    }
	    else if (localName.equalsIgnoreCase("PathLabel")) {
	      onPathLabel(getAttribute(attrs, "text"), readIntAttribute(attrs, "prefix"), readIntAttribute(attrs, "before"), readIntAttribute(attrs, "after"), readIntAttribute(attrs, "suffix"));

	    }
	    else if (localName.equalsIgnoreCase("HwyMarker")) {
	      onHwyMarker(getAttribute(attrs, "text"), readBlobAttribute(attrs, "prefix"), readBlobAttribute(attrs, "suffix"), readBlobAttribute(attrs, "type"));

	    }
	    else if (localName.equalsIgnoreCase("Dentry")) {
	      onDentry(readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "width"), readIntAttribute(attrs, "height"), readIntAttribute(attrs, "scale"));

	    }
	    else if (localName.equalsIgnoreCase("Maplet")) {
	      onMaplet(readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "width"), readIntAttribute(attrs, "height"), readIntAttribute(attrs, "scale"));

	    }
	    else if (localName.equalsIgnoreCase("Map")) {
	    	// Map takes four int attributes, without the scale that Dentry and Maplet carry.
	    	onMap(readIntAttribute(attrs, "x"), readIntAttribute(attrs, "y"), readIntAttribute(attrs, "width"), readIntAttribute(attrs, "height"));
	    }
	  }
	}
