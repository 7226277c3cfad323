/*
 * Numeric codes for RHTML header fields: transcoder version numbers, header field tags, subrecord
 * types, string compression algorithm IDs, rendering-hint flags and hash algorithm IDs.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

/**
 * The constants used to parse and compose RHTML header fields.
 */
public interface TranscoderConstants {
    public static final int VERSION = 0x10;           // Transcoder version
    public static final int MINOR_VERSION = 0x0a;     // Transcoder minor version
    public static final int PROTOCOL_SUBVERSION = 0x0b;
    
    /**
     * Neither 0 nor 255 falls within any code range defined below.
     */
    public static final int RESERVED = 0;
    public static final int UNDEFINED = 255;

    /**
     * Header field tags are numbered 1 to 9.
     */
    public static final int ORIGINAL_SIZE = 1;
    public static final int RENDERING_HINTS = 2;
    public static final int ORIGINAL_ENCODING_COMPRESSED = 3;
    public static final int ORIGINAL_ENCODING = 4;
    public static final int STRING_COMPRESSION_ALGORITHM = 5;
    public static final int SUB_DATA_HMAC = 6;
    public static final int SIZE_HINTS = 7;
    public static final int MARKUP_MINOR_VERSION_TAG = 8;
    public static final int ORIGINAL_CONTENT_TYPE = 9;

    // Subrecord types
    public static final int PAGE_ALIGNMENT      = 1;
    public static final int INLINE_DATA         = 2;
    public static final int FIELD_ALIGNMENT     = 3;
    public static final int FORCE_PARAGRAPH_START = 4;

    /**
     * Subrecord type numbers continue from the four above, running 5 to 10.
     */
    public static final int INLINE_DATA_REF = 5;
    public static final int INLINE_DATA_CONT = 6;
    public static final int INLINE_DATA_COMPRESSED = 7;
    public static final int INLINE_DATA_FRAGMENT = 8;
    public static final int CLEAR_ELEMENT_POINTER = 9;
    public static final int DECLARATION_ELEMENT = 10;

    // String compression algorithm IDs
    public static final int COMPRESS_GZIP = 1;
    public static final int COMPRESS_LZSS = 2;
    
    // Rendering hints.
    public static final int PARAGRAPH_FORCE_PROVIDED = 1;
    /**
     * Rendering hints are single-bit flags and can be combined with OR, e.g. ANCHORS_PROVIDED |
     * TRANSCODED_ON_DEVICE = 2 | 8 = 10.
     */
    public static final int ANCHORS_PROVIDED = 1 << 1;
    public static final int ALL_TAGS_PROVIDED = 1 << 2;
    public static final int TRANSCODED_ON_DEVICE = 1 << 3;


    // Hash algorithm IDs.
    public static final int HMAC_SHA1_160 = 1;
}
