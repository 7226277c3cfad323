package net.rim.protocol.iplayer.connection.handler.device.bsm;

/**
 * Token values follow the WBXML layout, in which the global tokens sit below 0x05, so the element
 * and attribute codes start at 0x05.
 */
interface BSMConstants
{
    /***
     * All WBXML tokens which function as String or Opaque Data terminators (note
     * that these cannot be used inside the body of the string or opaque data
     * block even when that body is encoded as base64).
     ***/
    public static final int CONSTANT_END = 0x01;

    /**
     * Inline string token; its body runs up to the next CONSTANT_STR_END byte.
     */
    public static final int CONSTANT_STR_I = 0x03;

    /**
     * Because this zero byte ends an inline string, an inline string can never contain a zero
     * byte.
     */
    public static final int CONSTANT_STR_END = 0x00;

    public static final int CONSTANT_OPAQUE = 0xc3;

    /***
     * Indicates that there are attributes following the current element.
     ***/
    public static final int CONSTANT_ATTRIBUTE = 0x80;

    /***
     * Indicates that there are subelements following the current element.
     ***/
    public static final int CONSTANT_CONTENT = 0x40;

    /***
     * This is a complete list of all of the known elements.
     ***/
    public static final byte ELEMENT_BSM = 0x05;

    public static final byte ELEMENT_CACHE = 0x06;

    public static final byte ELEMENT_SIZE = 0x07;

    public static final byte ELEMENT_ENTRY = 0x08;

    public static final byte ELEMENT_DEVICE = 0x09;

    public static final byte ELEMENT_VERSION = 0x0a;

    public static final byte ELEMENT_MEMFREE = 0x0b;

    public static final byte ELEMENT_HMAC = 0x0c;

    public static final byte ELEMENT_DEFAULT_EXPIRY = 0x0d;

    /***
     * This is a complete list of all of the known attributes.
     ***/
    public static final byte ATTRIBUTE_ID = 0x05;

    /**
     * Attribute codes reuse the element values, but they are resolved through a separate table, so
     * the overlap does not clash.
     */
    public static final byte ATTRIBUTE_URL_HASH = 0x06;

    public static final byte ATTRIBUTE_ETAG = 0x07;

    public static final byte ATTRIBUTE_EXPIRY = 0x08;

    public static final byte ATTRIBUTE_SIZE = 0x09;

    public static final byte ATTRIBUTE_LAST_MODIFIED = 0x0a;

    public static final byte ATTRIBUTE_ACTION_ADD = 0x0b;

    public static final byte ATTRIBUTE_ACTION_REMOVE = 0x0c;

    public static final byte ATTRIBUTE_ACTION_REMOVE_ALL = 0x0d;

    public static final byte ATTRIBUTE_ACTION_QUICK_ADD = 0x0e;
}
