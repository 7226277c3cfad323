/*
 * Shared constants for building and reading WBXML: version bytes, document public identifiers,
 * character set codes with their Java charset names, and the global tokens that mark strings,
 * entities, extensions, processing instructions and literal tags.
 */
package net.rim.utility.xml;

/*
 * Constants used in Compiling and Decompiling WBXML
 */
public interface WBXMLConstants {

    // WBXML VERSION
    public static final int WBXML_1_1 = 1;
    /**
     * Each value is the WBXML version byte, with the major version minus one in the high nibble
     * and the minor in the low nibble, so 1.2 is 0x02.
     */
    public static final int WBXML_1_2 = 2;
    public static final int WBXML_1_3 = 3;
    
    // PUBLIC ID
    public static final byte PUBLIC_ID_UNKNOWN = 0x01;
    public static final byte PUBLIC_ID_WML10 = 0x02;
    public static final byte PUBLIC_ID_WML11 = 0x04;
    public static final byte PUBLIC_ID_WML12 = 0x09;
    public static final byte PUBLIC_ID_WML13 = 0x0a;

    // CHARSET
    public static final int CHARSET_ISO_8859_1 = 0x04;
    /**
     * These are IANA MIBenum numbers: 0x6a is 106.
     */
    public static final int CHARSET_UTF_8 = 0x6a;
    
    /**
     * The Java charset names for the two codes above.
     */
    public static final String UTF_8 = "utf-8";
    public static final String ISO_8859_1 = "iso-8859-1";

    // OPCODES
    public static final int SWITCH_PAGE = 0x00;
    public static final int END = 0x01;
    public static final int ENTITY = 0x02;
    public static final int STR_I = 0x03;
    public static final int LITERAL = 0x04;
    public static final int EXT_I_0 = 0x40;
    public static final int EXT_I_1 = 0x41;
    public static final int EXT_I_2 = 0x42;
    public static final int PI = 0x43;
    /**
     * LITERAL_C, LITERAL_A and LITERAL_AC are LITERAL 0x04 with the content bit 0x40, the
     * attribute bit 0x80, or both set: 0x04|0x40|0x80 = 0xC4.
     */
    public static final int LITERAL_C = 0x44;
    public static final int EXT_T_0 = 0x80;
    public static final int EXT_T_1 = 0x81;
    public static final int EXT_T_2 = 0x82;
    public static final int STR_T = 0x83;
    public static final int LITERAL_A = 0x84;
    public static final int EXT_0 = 0xC0;
    public static final int EXT_1 = 0xC1;
    public static final int EXT_2 = 0xC2;
    public static final int OPAQUE = 0xC3;
    public static final int LITERAL_AC = 0xC4;

}
