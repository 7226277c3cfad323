/*
 * Encodes map data as a tree of tagged, length-prefixed elements in a BinaryStream and decodes it
 * back into callbacks. Each static write method starts an element with beginTag, writes numbered
 * fields in ascending order and closes it with endTag, which fills in the length. Methods ending
 * in Open return the start position instead, so the caller can write child elements first and then
 * call endTag itself. parse walks the same layout recursively, reads fields by number in the same
 * order and hands each element to an abstract on-method that a subclass implements, wrapping
 * children between Open and Close calls.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;

/**
 * Tag structure:
 *
 * TAG_X     [element token] <- 1 byte, element type
 * byte 0                    <- 1 byte, highest 7 bits of the length
 * byte 1                    <- 1 byte, middle 7 bits of the length
 * byte 2                    <- 1 byte, lowest 7 bits of the length
 * ...[data]...
 *
 */
public abstract class TagCodec {

    /**
     * Element tag bytes run from 101 to 117, while field numbers inside an element run from 1 to
     * 12, so a field check never mistakes a child element for a field.
     */
    private static final int TAG_DOCUMENT = 101;
    private static final int TAG_FOLDER = 102;
    private static final int TAG_ICON = 103;
    private static final int TAG_CELL = 104;
    private static final int TAG_TEXT = 105;
    private static final int TAG_RANGE = 106;
    private static final int TAG_STYLE = 107;
    private static final int TAG_TRACK = 108;
    private static final int TAG_PLACEMARK = 109;
    private static final int TAG_GEOMETRY = 110;
    private static final int TAG_BOUNDS = 111;
    private static final int TAG_POINT = 112;
    private static final int TAG_POLYGON = 113;
    private static final int TAG_LINEAR_RING = 114;
    private static final int TAG_LINE = 115;
    private static final int TAG_NOTE = 116;
    private static final int TAG_VIEW = 117;

    /**
     * Puts the tag in the top byte of a four-byte int, leaving three zero bytes for endTag to
     * overwrite with the length. Returns the position just past them, where the element's data
     * begins.
     */
    private static int beginTag(BinaryStream stream, byte value) {
        // write the tag value

        stream.writeInt(value << 24);
        
        // return the stream position

        return stream.getPosition();
    }

    /**
     * Closes an element opened by beginTag or an Open method; position must be the value they
     * returned, and everything written since then counts as the element's data. parseElement reads
     * these three bytes back with readCompressedInt.
     */
    public static void endTag(BinaryStream stream, int position) {
        // get the stream length

        int length = stream.getPosition() - position;

        // reposition the stream
        
        stream.setPosition(position - 3);

        // calculate the bytes required
        // to encode the data length

        int byte0 = 0x80 | ((length >> 14) & 0x7F);
        // Seven bits per byte, the first two with the high bit set: 300 bytes give 0x80, 0x82,
        // 0x2C, since 2*128+44 = 300. Only 21 bits fit, so bits above 2,097,151 are dropped by the
        // masks.
        int byte1 = 0x80 | ((length >> 7) & 0x7F);
        int byte2 = 0x7F & length;

        // encode the data length

        stream.writeByte(byte0);
        stream.writeByte(byte1);
        stream.writeByte(byte2);
        
        // reset the stream position
        
        stream.setPosition(position + length);
    }

    /**
     * Layout is type byte, compressed byte count, then UTF-8 bytes. A null string writes nothing,
     * so the reader finds the field absent and returns null. The count is in bytes, not
     * characters, because readString slices the array with it.
     */
    private static void writeString(BinaryStream stream, int type, String str) {
        if (str == null) {
            return;
        }
        
        try {
            stream.writeByte(type);
            
            byte[] utf8 = str.getBytes("UTF-8");
            
            stream.writeCompressedInt(utf8.length);
            stream.write(utf8);
        }
        catch (UnsupportedEncodingException ex) {
        }
    }

    /**
     * Picks 1, 2 or 4 bytes and writes that size first so readInt knows how much to read. The
     * bounds are exclusive: 100 takes one byte, 200 or -128 take two, and 40000 takes four, so
     * each int field occupies 3, 4 or 6 bytes.
     */
    private static void writeInt(BinaryStream stream, int type, int value) {
        stream.writeByte(type);

        if ((value > -128) && (value < 128)) {
            stream.writeByte(1);
            stream.writeByte(value);
        }
        else if ((value > -32768) && (value < 32768)) {
            stream.writeByte(2);
            stream.writeShort(value);
        }
        else {
            stream.writeByte(4);
            stream.writeInt(value);
        }
    }

    /**
     * Uses the same size-prefixed layout, with a fixed size byte of 8.
     */
    private static void writeDouble(BinaryStream stream, int type, double value) {
        stream.writeByte(type);
        stream.writeByte(8);

        try {
            stream.writeDouble(value);
        }
        catch (Exception ex) {
        }
    }

    /**
     * The count comes before the raw bytes; bytes must not be null, since its length is read.
     */
    private static void writeBytes(BinaryStream stream, int type, byte[] bytes) {
        stream.writeByte(type);
        stream.writeCompressedInt(bytes.length);
        stream.write(bytes);
    }

    /**
     * A null buffer is left out, like a null string. The payload is the buffer's whole encoding
     * including its count header, which is what readIntBuffer's IntPairBuffer constructor reads
     * after the length.
     */
    private static void writeIntBuffer(BinaryStream stream, int type, IntPairBuffer buffer) {
        if (buffer != null) {
            writeBytes(stream, type, buffer.getBytes());
        }
    }

    // document

    public static int writeDocumentOpen(BinaryStream stream, String name, String description, int startX, int startY, int defaultZoom, int flags, String defaultIcon) {
        // Leaves the element open: the caller writes child elements and then passes the returned
        // position to endTag. parseElement only reads children up to the end that endTag's length
        // defines, so anything written after endTag falls outside the document.
        int position = beginTag(stream, (byte) TAG_DOCUMENT);

        writeString(stream, 1, name);
        writeString(stream, 2, description);
        writeInt(stream, 3, startX);
        writeInt(stream, 4, startY);
        writeInt(stream, 5, defaultZoom);
        writeInt(stream, 6, flags);
        writeString(stream, 7, defaultIcon);
        
        return position;
    }

    // folder

    public static int writeFolderOpen(BinaryStream stream, int flags) {
        // Same open pattern with a single flags field; the caller ends it with the returned
        // position.
        int position = beginTag(stream, (byte) TAG_FOLDER);

        writeInt(stream, 1, flags);
        
        return position;
    }

    // icon

    public static void writeIcon(BinaryStream stream, int width, String path, int zoomMin, int zoomMax) {
        // Self-closing: fields are written and endTag runs at once, so nothing can be nested
        // inside. A null path drops field 2.
        int position = beginTag(stream, (byte) TAG_ICON);

        writeInt(stream, 1, width);
        writeString(stream, 2, path);
        writeInt(stream, 3, zoomMin);
        writeInt(stream, 4, zoomMax);

        endTag(stream, position);
    }

    // cell

    public static void writeCell(BinaryStream stream, int dataSize, int rows, int columns, int flags) {
        // Four int fields, which writeInt always emits, so a cell always carries fields 1 to 4.
        int position = beginTag(stream, (byte) TAG_CELL);

        writeInt(stream, 1, dataSize);
        writeInt(stream, 2, rows);
        writeInt(stream, 3, columns);
        writeInt(stream, 4, flags);

        endTag(stream, position);
    }

    // text

    public static void writeText(BinaryStream stream, int flags, int stringIndex, String name) {
        // Only the name can be left out, when null; both ints are always written.
        int position = beginTag(stream, (byte) TAG_TEXT);

        writeInt(stream, 1, flags);
        writeInt(stream, 2, stringIndex);
        writeString(stream, 3, name);

        endTag(stream, position);
    }

    // range

    public static void writeRange(BinaryStream stream, int flags, int top, int bottom, int count) {
        // Same shape as a cell: four int fields, always present.
        int position = beginTag(stream, (byte) TAG_RANGE);

        writeInt(stream, 1, flags);
        writeInt(stream, 2, top);
        writeInt(stream, 3, bottom);
        writeInt(stream, 4, count);

        endTag(stream, position);
    }

    // style

    public static int writeStyleOpen(BinaryStream stream, int length, String name, String description, int fillColor, int lineColor, int zoomMin, int zoomMax, int lineWidth, String svgData, int svgIndex) {
        // Stays open for children until the caller's endTag. Field 1 is caller data and is
        // independent of the element length that endTag computes.
        int position = beginTag(stream, (byte) TAG_STYLE);

        writeInt(stream, 1, length);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, fillColor);
        writeInt(stream, 5, lineColor);
        writeInt(stream, 6, zoomMin);
        writeInt(stream, 7, zoomMax);
        writeInt(stream, 8, lineWidth);
        writeString(stream, 9, svgData);
        writeInt(stream, 10, svgIndex);

        return position;
    }

    // track

    public static void writeTrack(BinaryStream stream, int start, String name, String description, int flags, int startZoom, int stopZoom, String icon_svg, String icon_png, String line_svg, String line_png, String fill_svg, int fillColor) {
        // Closed at once, so a track has no children despite its twelve fields. Each of the five
        // strings is dropped when null, and the reader copes with the gaps because it matches
        // fields by number.
        int position = beginTag(stream, (byte) TAG_TRACK);

        writeInt(stream, 1, start);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, flags);
        writeInt(stream, 5, startZoom);
        writeInt(stream, 6, stopZoom);
        writeString(stream, 7, icon_svg);
        writeString(stream, 8, icon_png);
        writeString(stream, 9, line_svg);
        writeString(stream, 10, line_png);
        writeString(stream, 11, fill_svg);
        writeInt(stream, 12, fillColor);

        endTag(stream, position);
    }

    // placemark

    public static int writePlacemarkOpen(BinaryStream stream, int length, String name, String description, int dataIndex, int icon, int display, int zoomMin, int zoomMax, String style, int styleIndex) {
        // Open element like the style; its children are parsed before onPlacemarkClose.
        int position = beginTag(stream, (byte) TAG_PLACEMARK);

        writeInt(stream, 1, length);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, dataIndex);
        writeInt(stream, 5, icon);
        writeInt(stream, 6, display);
        writeInt(stream, 7, zoomMin);
        writeInt(stream, 8, zoomMax);
        writeString(stream, 9, style);
        writeInt(stream, 10, styleIndex);

        return position;
    }

    // geometry

    public static int writeGeometryOpen(BinaryStream stream, int length, String name, String description, int type, int subType, int dataIndex, int zoomMin, int zoomMax, String style, int styleIndex) {
        // Open element; the parser passes these ten fields to onGeometryOpen, then every child up
        // to the element's end, then calls onGeometryClose.
        int position = beginTag(stream, (byte) TAG_GEOMETRY);

        writeInt(stream, 1, length);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, type);
        writeInt(stream, 5, subType);
        writeInt(stream, 6, dataIndex);
        writeInt(stream, 7, zoomMin);
        writeInt(stream, 8, zoomMax);
        writeString(stream, 9, style);
        writeInt(stream, 10, styleIndex);

        return position;
    }

    // bounds

    public static void writeBounds(BinaryStream stream, IntPairBuffer buffy, IntPairBuffer screenBuffy, int top, int bottom, int left, int right) {
        // Two coordinate buffers as fields 1 and 2, each left out when null, followed by four
        // always-present ints.
        int position = beginTag(stream, (byte) TAG_BOUNDS);

        writeIntBuffer(stream, 1, buffy);
        writeIntBuffer(stream, 2, screenBuffy);
        writeInt(stream, 3, top);
        writeInt(stream, 4, bottom);
        writeInt(stream, 5, left);
        writeInt(stream, 6, right);

        endTag(stream, position);
    }

    // point

    public static void writePoint(BinaryStream stream, int flags, String name, String description, int top, int bottom, int left, int right, String svgData, String png_data, int pngIndex) {
        // Point, line and polygon write the same ten fields under the same numbers; only the tag
        // byte tells them apart.
        int position = beginTag(stream, (byte) TAG_POINT);

        writeInt(stream, 1, flags);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, top);
        writeInt(stream, 5, bottom);
        writeInt(stream, 6, left);
        writeInt(stream, 7, right);
        writeString(stream, 8, svgData);
        writeString(stream, 9, png_data);
        writeInt(stream, 10, pngIndex);

        endTag(stream, position);
    }

    // line

    public static void writeLine(BinaryStream stream, int flags, String name, String description, int top, int bottom, int left, int right, String svgData, String pngData, int pngIndex) {
        // Same field layout as writePoint under TAG_LINE.
        int position = beginTag(stream, (byte) TAG_LINE);

        writeInt(stream, 1, flags);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, top);
        writeInt(stream, 5, bottom);
        writeInt(stream, 6, left);
        writeInt(stream, 7, right);
        writeString(stream, 8, svgData);
        writeString(stream, 9, pngData);
        writeInt(stream, 10, pngIndex);

        endTag(stream, position);
    }

    // polygon

    public static void writePolygon(BinaryStream stream, int flags, String name, String description, int top, int bottom, int left, int right, String svgData, String pngData, int pngIndex) {
        // Same field layout as writeLine under TAG_POLYGON.
        int position = beginTag(stream, (byte) TAG_POLYGON);

        writeInt(stream, 1, flags);
        writeString(stream, 2, name);
        writeString(stream, 3, description);
        writeInt(stream, 4, top);
        writeInt(stream, 5, bottom);
        writeInt(stream, 6, left);
        writeInt(stream, 7, right);
        writeString(stream, 8, svgData);
        writeString(stream, 9, pngData);
        writeInt(stream, 10, pngIndex);

        endTag(stream, position);
    }

    // linearRing

    public static void writeLinearRing(BinaryStream stream, int dataIndex, String name, int flags, IntPairBuffer data, IntPairBuffer screenData, int top, int bottom, int left, int right, String svgData, int svgIndex) {
        // Eleven fields. A null buffer leaves out field 4 or 5, and the reader then returns null
        // for it while still matching the ints that follow.
        int position = beginTag(stream, (byte) TAG_LINEAR_RING);

        writeInt(stream, 1, dataIndex);
        writeString(stream, 2, name);
        writeInt(stream, 3, flags);
        writeIntBuffer(stream, 4, data);
        writeIntBuffer(stream, 5, screenData);
        writeInt(stream, 6, top);
        writeInt(stream, 7, bottom);
        writeInt(stream, 8, left);
        writeInt(stream, 9, right);
        writeString(stream, 10, svgData);
        writeInt(stream, 11, svgIndex);

        endTag(stream, position);
    }

    // note

    public static void writeNote(BinaryStream stream, int flags, String note) {
        // A null note leaves only the flags field.
        int position = beginTag(stream, (byte) TAG_NOTE);

        writeInt(stream, 1, flags);
        writeString(stream, 2, note);

        endTag(stream, position);
    }

    // view

    public static void writeView(BinaryStream stream, int x, int y, int zoom) {
        // Three int fields, always present, closed at once.
        int position = beginTag(stream, (byte) TAG_VIEW);

        writeInt(stream, 1, x);
        writeInt(stream, 2, y);
        writeInt(stream, 3, zoom);

        endTag(stream, position);
    }
    
// decoder
    
    private boolean matchTag(BinaryStream stream, int offsetEnd, int token) throws EOFException {
        // At the element's end nothing is read, so fields past this element are never taken for
        // its own.
        if (stream.getPosition() == offsetEnd) {
            return false;
        }
        
        // On a different byte, steps back one so the next check or the child parse starts at the
        // same place. Because fields are checked in ascending order, a field written out of order
        // reads as absent.
        if (stream.readByte() != token) {
            stream.setPosition(stream.getPosition() - 1);
            return false;
        }
        
        return true;
    }

    /**
     * Gives 0 when the field is absent. Otherwise the size byte from writeInt selects a 1, 2 or 4
     * byte read, and any other size also gives 0.
     */
    private int readInt(BinaryStream stream, int offsetEnd, int token) throws EOFException {
        if (matchTag(stream, offsetEnd, token)) {
            switch (stream.readCompressedInt()) {
                case 1: return (int) stream.readByte();
                case 2: return (int) stream.readShort();
                case 4: return stream.readInt();
            }
        }
        
        return 0;
    }

    /**
     * Gives null when the field is absent.
     */
    private String readString(BinaryStream stream, int offsetEnd, int token) throws EOFException {
        if (matchTag(stream, offsetEnd, token)) {
            int count = stream.readCompressedInt();

            // A count that is negative or longer than the rest of the backing array raises
            // EOFException before any bytes are used.
            if (count < 0 || count > stream.getArray().length - stream.getPosition()) {
                throw new EOFException();
            }
            
            try{
                String str = new String(stream.getArray(), stream.getPosition(), count, "UTF-8");
                
                // Building the String does not move the stream, so this skip is what moves past
                // the text.
                stream.skipBytes(count);
                
                return str;
            }
            catch (UnsupportedEncodingException ex) {
            }
        }
        
        return null;
    }

    /**
     * Skips the size byte that writeDouble writes; any exception, including running out of data,
     * gives 0.0.
     */
    private double readDouble(BinaryStream stream, int offsetEnd, int token) {
        try {
            if (matchTag(stream, offsetEnd, token)) {
                stream.readCompressedInt();

                return stream.readDouble();
            }
        }
        catch (Exception ex) {
        }

        return 0.0;
    }

    /**
     * Gives null when absent or when readByteArray throws IOException.
     */
    private byte[] readBytes(BinaryStream stream, int offsetEnd, int token) throws EOFException {
        if (matchTag(stream, offsetEnd, token)) {
            try {
                return stream.readByteArray();
            }
            catch (IOException ex) {
            }
        }

        return null;
    }

    /**
     * The IntPairBuffer constructor consumes the compressed length and the block, leaving the
     * stream at the next field.
     */
    private IntPairBuffer readIntBuffer(BinaryStream stream, int offsetEnd, int token) throws EOFException {
        if (matchTag(stream, offsetEnd, token)) {
            return new IntPairBuffer(stream);
        }

        return null;
    }

    /**
     * Decodes one top-level element and, through recursion, every element nested within its
     * length.
     */
    public void parse(BinaryStream stream) {
        parseElement(stream);
    }

    /**
     * Reads an element header, dispatches on the tag byte and finishes by moving to the element's
     * end offset. A tag byte with no case runs no callback, and its whole block, children
     * included, is skipped. An EOFException ends this element with no close callback and no final
     * repositioning, and the parent's loop carries on from wherever the stream stopped.
     */
    private void parseElement(BinaryStream stream) {

// called recursively for nested child elements

        try {

// read the element token

            byte type = stream.readByte();

// read the element length

            int length = stream.readCompressedInt();

            // A corrupt length stops this element before any callback runs.
            if (length < 0 || length > stream.getArray().length - stream.getPosition()) {
                throw new EOFException();
            }

// calculate the end offset

            int offsetEnd = stream.getPosition() + length;

// now we take a different action depending on the element token

            switch (type) {
                // Java evaluates arguments left to right, so these reads run in field-number
                // order, the order matchTag relies on. Reordering the arguments would make later
                // fields read as absent.
                case TAG_DOCUMENT:
                    onDocumentOpen(
                            readString(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readString(stream, offsetEnd, 7));

// parse all child elements

                    while (stream.getPosition() < offsetEnd) {
                        // Each child call moves the stream to that child's end, so the loop stops
                        // once the children fill the document's length.
                        parseElement(stream);
                    }

                    // Runs only after every child, so a subclass sees properly nested open and
                    // close calls.
                    onDocumentClose();
                break;
                case TAG_FOLDER:
                    // The flags are read before the loop, so the child parse starts past the
                    // field.
                    onFolderOpen(readInt(stream, offsetEnd, 1));

// parse all child elements

                    while (stream.getPosition() < offsetEnd) {
                        parseElement(stream);
                    }

                    onFolderClose();
                break;
                // Leaf element: there is no child loop, and any bytes left over are skipped by the
                // repositioning after the switch.
                case TAG_ICON:
                    onIcon(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4));
                break;
                case TAG_CELL:
                    onCell(
                            readInt(stream, offsetEnd, 1),
                            readInt(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4));
                break;
                case TAG_TEXT:
                    onText(
                            readInt(stream, offsetEnd, 1),
                            readInt(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3));
                break;
                case TAG_RANGE:
                    onRange(
                            readInt(stream, offsetEnd, 1),
                            readInt(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4));
                break;
                case TAG_STYLE:
                    // Style, like placemark and geometry below, is a container handled the same
                    // way as document and folder.
                    onStyleOpen(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readInt(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9),
                            readInt(stream, offsetEnd, 10));

// parse all child elements

                    while (stream.getPosition() < offsetEnd) {
                        parseElement(stream);
                    }

                    onStyleClose();
                break;
                case TAG_TRACK:
                    // Twelve fields and no children; missing strings arrive as null.
                    onTrack(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readString(stream, offsetEnd, 7),
                            readString(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9),
                            readString(stream, offsetEnd, 10),
                            readString(stream, offsetEnd, 11),
                            readInt(stream, offsetEnd, 12));
                break;
                case TAG_PLACEMARK:
                    onPlacemarkOpen(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readInt(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9),
                            readInt(stream, offsetEnd, 10));

// parse all child elements

                    while (stream.getPosition() < offsetEnd) {
                        parseElement(stream);
                    }

                    onPlacemarkClose();
                break;
                case TAG_GEOMETRY:
                    onGeometryOpen(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readInt(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9),
                            readInt(stream, offsetEnd, 10));

// parse all child elements

                    while (stream.getPosition() < offsetEnd) {
                        parseElement(stream);
                    }

                    onGeometryClose();
                break;
                case TAG_BOUNDS:
                    // Either buffer is null when writeBounds was given null.
                    onBounds(
                            readIntBuffer(stream, offsetEnd, 1),
                            readIntBuffer(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6)
                    );
                break;
                case TAG_POINT:
                    onPoint(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readString(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9),
                            readInt(stream, offsetEnd, 10));
                break;
                case TAG_POLYGON:
                    onPolygon(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readString(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9), readInt(stream, offsetEnd, 10));
                break;
                case TAG_LINEAR_RING:
                    // Buffers 4 and 5 are decoded through readIntBuffer between the int fields.
                    onLinearRing(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3),
                            readIntBuffer(stream, offsetEnd, 4),
                            readIntBuffer(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readInt(stream, offsetEnd, 8),
                            readInt(stream, offsetEnd, 9),
                            readString(stream, offsetEnd, 10),
                            readInt(stream, offsetEnd, 11));
                break;
                case TAG_LINE:
                    onLine(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2),
                            readString(stream, offsetEnd, 3),
                            readInt(stream, offsetEnd, 4),
                            readInt(stream, offsetEnd, 5),
                            readInt(stream, offsetEnd, 6),
                            readInt(stream, offsetEnd, 7),
                            readString(stream, offsetEnd, 8),
                            readString(stream, offsetEnd, 9), readInt(stream, offsetEnd, 10));
                break;
                case TAG_NOTE:
                    // A note written with a null text arrives with a null string.
                    onNote(
                            readInt(stream, offsetEnd, 1),
                            readString(stream, offsetEnd, 2));
                break;
                case TAG_VIEW:
                    // Leaf element with three ints.
                    onView(
                            readInt(stream, offsetEnd, 1),
                            readInt(stream, offsetEnd, 2),
                            readInt(stream, offsetEnd, 3));
                break;
            }

// manually reset the stream position to the end of the expected block of data,
// so unread or unknown fields are skipped

            stream.setPosition(offsetEnd);
        }
        catch (EOFException ex) {
        }
    }

    /**
     * Subclasses receive decoded elements here. Missing int fields arrive as 0 and missing strings
     * or buffers as null, and arguments follow the writer's field order whatever the parameter
     * names say.
     */
    public abstract void onDocumentOpen(String name, String description, int centerX, int centerY, int centerZ, int dataGroups, String defaultIcon);
    /**
     * Called after every child of the document has been delivered.
     */
    public abstract void onDocumentClose();

    /**
     * Its Close counterpart follows the folder's children.
     */
    public abstract void onFolderOpen(int flags);
    public abstract void onFolderClose();

    /**
     * A null path means field 2 was absent.
     */
    public abstract void onIcon(int width, String path, int zoomMin, int zoomMax);

    /**
     * All four values are always written, so 0 here reflects a written 0 unless the element was
     * cut short.
     */
    public abstract void onCell(int dataSize, int rows, int columns, int flags);

    /**
     * styleName receives what writeText wrote as the name.
     */
    public abstract void onText(int flags, int stringIndex, String styleName);

    public abstract void onRange(int flags, int top, int bottom, int count);

    /**
     * Followed by the style's children and then onStyleClose.
     */
    public abstract void onStyleOpen(int length, String name, String description, int fillColor, int lineColor, int zoomMin, int zoomMax, int lineWidth, String svgData, int svgIndex);
    public abstract void onStyleClose();

    public abstract void onTrack(int start, String name, String description, int flags, int startZoom, int stopZoom, String icon_svg, String icon_png, String line_svg, String line_png, String fill_svg, int fillColor);

    /**
     * Followed by the placemark's children and then onPlacemarkClose.
     */
    public abstract void onPlacemarkOpen(int length, String name, String description, int dataIndex, int icon, int display, int zoomMin, int zoomMax, String style, int styleIndex);
    public abstract void onPlacemarkClose();

    /**
     * Followed by the geometry's children and then onGeometryClose.
     */
    public abstract void onGeometryOpen(int length, String name, String description, int type, int subType, int dataIndex, int zoomMin, int zoomMax, String style, int styleDataIndex);
    public abstract void onGeometryClose();

    /**
     * Receives bounds fields 1 to 6 in written order, so the four ints are the values writeBounds
     * took as top, bottom, left and right.
     */
    public abstract void onBounds(IntPairBuffer xy, IntPairBuffer pixels, int width, int height, int x, int y);

    /**
     * Point, line and polygon callbacks share one argument layout because their writers share one
     * field layout.
     */
    public abstract void onPoint(int flags, String name, String description, int top, int bottom, int left, int right, String svgData, String pngData, int pngIndex);

    /**
     * data and screenData are null when the writer was given null buffers.
     */
    public abstract void onLinearRing(int dataIndex, String name, int flags, IntPairBuffer data, IntPairBuffer screenData, int top, int bottom, int left, int right, String svgData, int svgIndex);

    public abstract void onLine(int flags, String name, String description, int top, int bottom, int left, int right, String svgData, String pngData, int pngIndex);

    public abstract void onPolygon(int flags, String name, String description, int top, int bottom, int left, int right, String svgData, String pngData, int pngIndex);

    /**
     * note is null when the writer was given null.
     */
    public abstract void onNote(int flags, String note);

    /**
     * Each value is 0 when missing.
     */
    public abstract void onView(int x, int y, int zoom);
}
