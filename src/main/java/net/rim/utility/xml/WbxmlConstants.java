/*
 * Constants for WBXML encoding: version numbers, small flag values, a character-set number and two
 * charset names, and the single-byte global token codes.
 */
package net.rim.utility.xml;

public interface WbxmlConstants {

    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;

    public static final byte FLAG_ONE = 1;
    public static final byte FLAG_TWO = 2;
    public static final byte FLAG_FOUR = 4;
    public static final byte FLAG_NINE = 9;
    public static final byte FLAG_TEN = 10;

    public static final int VERSION_4 = 4;
    public static final int MIBENUM_UTF_8 = 106;
    public static final String UTF_8 = "utf-8";
    public static final String ISO_8859_1 = "iso-8859-1";

    /**
     * Each token group sits 64 apart: EXT_I_0 is 64, EXT_T_0 is 128 and EXT_0 is 192. Likewise
     * LITERAL is 4, LITERAL_C is 68, LITERAL_A is 132 and LITERAL_AC is 196, so bits 6 and 7 of a
     * literal code mark content and attributes.
     */
    public static final int SWITCH_PAGE = 0;
    public static final int END = 1;
    public static final int ENTITY = 2;
    public static final int STR_I = 3;
    public static final int LITERAL = 4;
    public static final int EXT_I_0 = 64;
    public static final int EXT_I_1 = 65;
    public static final int EXT_I_2 = 66;
    public static final int PI = 67;
    public static final int LITERAL_C = 68;
    public static final int EXT_T_0 = 128;
    public static final int EXT_T_1 = 129;
    public static final int EXT_T_2 = 130;
    public static final int STR_T = 131;
    public static final int LITERAL_A = 132;
    public static final int EXT_0 = 192;
    public static final int EXT_1 = 193;
    public static final int EXT_2 = 194;
    public static final int OPAQUE = 195;
    public static final int LITERAL_AC = 196;
}
