/*
 * Shared constants: small byte and int values, single-bit values, MIME type and subtype strings,
 * two charset strings and one byte array. Every field of an interface is implicitly public, static
 * and final, and a class that implements it, as MessageEncoder2 does, can use the names without
 * qualification. Many names hold equal values, so == cannot tell NEG_15, NEG_15_ALT and NEG_15_B
 * apart, and a switch cannot list two of them as separate cases; only the name used at a call site
 * records which one was meant.
 */
package net.rim.ippp.mail.cmime;

public interface MimeConstants
{
    /**
     * 0x10; buildMessage writes it as the second byte of its output.
     */
    static final byte MARKER_16 = 0x10;

    static final byte  ZERO                = 0;
    /**
     * The int literal 0xFF is 255, outside byte range, so it needs the cast and becomes -1; passed
     * to writeByte it goes out as 0xFF again.
     */
    static final byte  MINUS_ONE           = (byte) 0xFF;
    static final byte  ONE                 = 1;
    static final byte  TWO                 = 2;
    static final byte  THREE               = 3;
    static final byte  FOUR                = 4;
    static final byte  FIVE                = 5;
    static final byte  SIX                 = 6;
    static final byte  SEVEN               = 7;
    static final byte  EIGHT               = 8;
    static final byte  NINE                = 9;
    static final byte  TEN                 = 10;
    static final byte  ELEVEN              = 11;
    static final byte  TWELVE              = 12;
    static final byte  THIRTEEN            = 13;
    static final byte  VALUE_113           = 113;       // 0x71

    /**
     * The trailing comments show each value sign-extended to int; writeByte keeps only the low 8
     * bits, so buildMessage's NEG_15 and NEG_10 go out as 0xF1 and 0xF6.
     */
    static final byte  NEG_16           = (byte) -16;   // 0xFFFFFFF0
    static final byte  NEG_15           = (byte) -15;   // 0xFFFFFFF1
    static final byte  NEG_14           = (byte) -14;   // 0xFFFFFFF2
    static final byte  NEG_13           = (byte) -13;   // 0xFFFFFFF3
    static final byte  NEG_12           = (byte) -12;   // 0xFFFFFFF4
    static final byte  NEG_11           = (byte) -11;   // 0xFFFFFFF5
    static final byte  NEG_10           = (byte) -10;   // 0xFFFFFFF6
    static final byte  NEG_9            = (byte) -9;    // 0xFFFFFFF7
    static final byte  NEG_8            = (byte) -8;    // 0xFFFFFFF8
    static final byte  NEG_7            = (byte) -7;    // 0xFFFFFFF9
    static final byte  NEG_6            = (byte) -6;    // 0xFFFFFFFA
    static final byte  NEG_5            = (byte) -5;    // 0xFFFFFFFB
    static final byte  NEG_4            = (byte) -4;    // 0xFFFFFFFC
    static final byte  NEG_3            = (byte) -3;    // 0xFFFFFFFD
    static final byte  NEG_2            = (byte) -2;    // 0xFFFFFFFE

    /**
     * Same values as ONE, TWO and NEG_16 through NEG_5 above; NEG_4 through NEG_2 have no
     * counterpart in this group.
     */
    static final byte  ONE_ALT          = 1;
    static final byte  TWO_ALT          = 2;
    static final byte  NEG_16_ALT       = (byte) -16;   // 0xFFFFFFF0
    static final byte  NEG_15_ALT       = (byte) -15;   // 0xFFFFFFF1
    static final byte  NEG_14_ALT       = (byte) -14;   // 0xFFFFFFF2
    static final byte  NEG_13_ALT       = (byte) -13;   // 0xFFFFFFF3
    static final byte  NEG_12_ALT       = (byte) -12;   // 0xFFFFFFF4
    static final byte  NEG_11_ALT       = (byte) -11;   // 0xFFFFFFF5
    static final byte  NEG_10_ALT       = (byte) -10;   // 0xFFFFFFF6
    static final byte  NEG_9_ALT        = (byte) -9;    // 0xFFFFFFF7
    static final byte  NEG_8_ALT        = (byte) -8;    // 0xFFFFFFF8
    static final byte  NEG_7_ALT        = (byte) -7;    // 0xFFFFFFF9
    static final byte  NEG_6_ALT        = (byte) -6;    // 0xFFFFFFFA
    static final byte  NEG_5_ALT        = (byte) -5;    // 0xFFFFFFFB

    /**
     * Declared int rather than byte; all lie between 32 and 68, so narrowing one to a byte keeps
     * its value.
     */
    static final int   SPACE_32 = 32;
    static final int   SPACE_33 = 33;
    static final int   SPACE_34 = 34;
    static final int   SPACE_35 = 35;
    static final int   SPACE_36 = 36;
    static final int   SPACE_37 = 37;
    static final int   SPACE_38 = 38;
    static final int   SPACE_49 = 49;
    static final int   SPACE_66 = 66;
    static final int   SPACE_67 = 67;
    static final int   SPACE_68 = 68;

    /**
     * Equal to MINUS_ONE once that byte widens, since sign extension keeps -1 as -1.
     */
    static final int   NEG_ONE_INT = -1;

    /**
     * FLAG_A_3 equals FLAG_A_1 | FLAG_A_2, so these are not independent bits; FLAG_A_MIN is the
     * bit pattern 0x80, bit 7 alone, and -128 already fits a byte without the cast.
     */
    static final byte FLAG_A_1 = 0x01;
    static final byte FLAG_A_2 = 0x02;
    static final byte FLAG_A_3 = 0x03;
    static final byte FLAG_A_MIN = (byte) -128;     // 0xFFFFFF80

    static final byte  FLAG_B_1   = 1;
    static final byte  FLAG_B_2   = 2;
    static final byte  FLAG_B_3   = 3;
    static final byte  FLAG_B_4   = 4;
    static final byte  FLAG_B_8   = 8;

    static final byte FLAG_C_1 = 0x01;
    static final byte FLAG_C_2 = 0x02;
    static final byte FLAG_C_3 = 0x03;

    static final byte FLAG_D_0 = 0x00;
    static final byte FLAG_D_1 = 0x01;
    static final byte FLAG_D_2 = 0x02;
    static final byte FLAG_D_3 = 0x03;
    static final byte FLAG_D_4 = 0x04;

    static final byte FLAG_E_0 = 0x00;
    static final byte FLAG_E_1 = 0x01;

    /**
     * Each member is a distinct bit from bit 0 to bit 5, so any OR of them can be split back with
     * &: FLAG_F_2 | FLAG_F_16 is 0x12, and 0x12 & FLAG_F_16 is nonzero.
     */
    static final byte FLAG_F_1  = 0x01;
    static final byte FLAG_F_2  = 0x02;
    static final byte FLAG_F_4  = 0x04;
    static final byte FLAG_F_8  = 0x08;
    static final byte FLAG_F_16 = 0x10;
    static final byte FLAG_F_32 = 0x20;

    static final byte FLAG_G_1 = 1;
    static final byte FLAG_G_2 = 2;
    static final byte FLAG_G_4 = 4;
    static final byte FLAG_G_8 = 8;

    static final byte FLAG_H_0 = 0;
    static final byte FLAG_H_1 = 1;
    static final byte FLAG_H_2 = 2;
    static final byte FLAG_H_4 = 4;

    static final byte FLAG_I_0 = 0;
    static final byte FLAG_I_1 = 1;
        
    /**
     * FLAG_J_0 is zero and the rest are bits 0 to 5, the same values as FLAG_F.
     */
    static final byte FLAG_J_0 = 0x00;
    static final byte FLAG_J_1 = 0x01;
    static final byte FLAG_J_2 = 0x02;
    static final byte FLAG_J_4 = 0x04;
    static final byte FLAG_J_8 = 0x08;
    static final byte FLAG_J_16= 0x10;
    static final byte FLAG_J_32= 0x20;

    static final byte FLAG_K_1  = 1;
    static final byte FLAG_K_2  = 2;
    static final byte FLAG_K_4  = 4;

    static final byte  FLAG_L_1 = 1;

    static final byte  FLAG_M_1 = 1;
    static final byte  FLAG_M_2 = 2;
    static final byte  FLAG_M_4 = 4;

    /**
     * Bits 0 to 6; the OR of all seven is 127, still a positive byte.
     */
    static final byte   FLAG_P_1 = 1;
    static final byte   FLAG_P_2 = 2;
    static final byte   FLAG_P_4 = 4;
    static final byte   FLAG_P_8 = 8;
    static final byte   FLAG_P_16 = 16;
    static final byte   FLAG_P_32 = 32;
    static final byte   FLAG_P_64 = 64;

    /**
     * FLAG_Q_MIN adds bit 7, so the eight values cover the whole byte and their OR is (byte) 0xFF,
     * equal to MINUS_ONE.
     */
    static final byte   FLAG_Q_1 = 1;
    static final byte   FLAG_Q_2 = 2;
    static final byte   FLAG_Q_4 = 4;
    static final byte   FLAG_Q_8 = 8;
    static final byte   FLAG_Q_16 = 16;
    static final byte   FLAG_Q_32 = 32;
    static final byte   FLAG_Q_64 = 64;
    static final byte   FLAG_Q_MIN = (byte) -128; // 0xFFFFFF80;
    
    static final byte   FLAG_R_1   = (byte) 1;
    static final byte   FLAG_R_2   = (byte) 2;
    static final byte   FLAG_R_4   = (byte) 4;

    /**
     * FLAG_S_3 equals FLAG_S_1 | FLAG_S_2, and FLAG_S_MIN is bit 7 alone (0x80).
     */
    static final byte   FLAG_S_1   = (byte)1;
    static final byte   FLAG_S_2   = (byte)2;
    static final byte   FLAG_S_3   = (byte)3;
    static final byte   FLAG_S_MIN  = (byte) -128; // 0xFFFFFF80;

    /**
     * Values here repeat earlier ones: NEG_15_B, NEG_7_B, NEG_6_B and NEG_5_B match NEG_15, NEG_7,
     * NEG_6 and NEG_5, and VALUE_16 matches MARKER_16.
     */
    static final byte NEG_108                = (byte) -108;
    static final byte NEG_107                = (byte) -107;
    static final byte NEG_106                = (byte) -106;
    static final byte NEG_15_B               = (byte) -15;
    static final byte NEG_7_B                = (byte) -7;
    static final byte NEG_6_B                = (byte) -6;
    /**
     * Multiples of 16 leave the low four bits zero and put the count in the high four: VALUE_48 is
     * 0x30.
     */
    static final byte VALUE_16               = (byte) 16;
    static final byte VALUE_32               = (byte) 32;
    static final byte VALUE_48               = (byte) 48;
    static final byte VALUE_64               = (byte) 64;
    static final byte NEG_5_B                = (byte) -5;
    /**
     * ZERO_B through VALUE_112 run from 0x00 to 0x70 in steps of 16, with VALUE_16_B to VALUE_64_B
     * repeating VALUE_16 to VALUE_64; the next step, 128, would not fit a positive byte.
     */
    static final byte ZERO_B                 = (byte) 0;
    static final byte VALUE_16_B             = (byte) 16;
    static final byte VALUE_32_B             = (byte) 32;
    static final byte VALUE_48_B             = (byte) 48;
    static final byte VALUE_64_B             = (byte) 64;
    static final byte VALUE_80               = (byte) 80;
    static final byte VALUE_96               = (byte) 96;
    static final byte VALUE_112              = (byte) 112;
    static final byte ZERO_C                 = (byte) 0;
    static final byte ONE_C                  = (byte) 1;
    
    
    /**
     * buildMessage passes several of these int constants to writeByte, which writes only the low 8
     * bits; all of them are below 256, so the byte written equals the value.
     */
    static final int ONE_INT             = 1;
    static final int TWO_INT             = 2;
    static final int FOUR_INT            = 4;
    static final int FIVE_INT            = 5;
    static final int SEVEN_INT           = 7;
    static final int EIGHT_INT           = 8;
    static final int SEVENTEEN_INT       = 17;
    static final int EIGHTEEN_INT        = 18;
    
    /**
     * Only the sign bit is set, the same value as Integer.MIN_VALUE.
     */
    static final int MIN_INT_VALUE       = 0x80000000;

    
    /**
     * Both are above 127, so a byte cannot hold them: (byte) VALUE_251 is -5 and (byte) VALUE_254
     * is -2, the values of NEG_5 and NEG_2.
     */
    static final int VALUE_251           = 251;
    static final int VALUE_254           = 254;

    /**
     * Each prefix ends with a slash, so prefix plus subtype gives the full type: TEXT_PREFIX +
     * PLAIN_SUBTYPE equals TEXT_PLAIN.
     */
    static final String MULTIPART_PREFIX   = "multipart/";
    static final String TEXT_PREFIX        = "text/";
    static final String APPLICATION_PREFIX = "application/";
    static final String MESSAGE_PREFIX     = "message/";
    static final String IMAGE_PREFIX       = "image/";
    static final String AUDIO_PREFIX       = "audio/";
    static final String VIDEO_PREFIX       = "video/";
    static final String UNKNOWN_PREFIX     = "unknown/";

    static final String MIXED_SUBTYPE               = "mixed";
    static final String ALTERNATIVE_SUBTYPE         = "alternative";
    static final String REPORT_SUBTYPE              = "report";
    static final String PLAIN_SUBTYPE               = "plain";
    static final String OCTET_STREAM_SUBTYPE        = "octet-stream";
    static final String POSTSCRIPT_SUBTYPE          = "postscript";
    static final String DELIVERY_STATUS_SUBTYPE     = "delivery-status";
    static final String RFC822_SUBTYPE              = "rfc822";
    static final String JPEG_SUBTYPE                = "jpeg";
    static final String BASIC_SUBTYPE               = "basic";
    static final String MPEG_SUBTYPE                = "mpeg";
    static final String RIM_DEVICE_SUBTYPE          = "x-rimdevice";
    /**
     * The space is part of the value; APPLICATION_PREFIX plus this subtype equals
     * APPLICATION_RIM_DEVICE_ADDRESS_BOOK.
     */
    static final String RIM_DEVICE_ADDRESS_BOOK_SUBTYPE = "x-rimdeviceaddress book";
    static final String UNKNOWN_SUBTYPE             = "unknown";
    static final String X509_CA_CERT_SUBTYPE        = "x-x509-ca-cert";

    /**
     * Each full type equals the matching prefix plus subtype pair above, so both spellings must
     * change together to stay equal.
     */
    static final String MULTIPART_MIXED             = "multipart/mixed";
    static final String MULTIPART_ALTERNATIVE       = "multipart/alternative";
    static final String MULTIPART_REPORT            = "multipart/report";
    static final String TEXT_PLAIN                  = "text/plain";
    static final String APPLICATION_OCTET_STREAM    = "application/octet-stream";
    static final String APPLICATION_POSTSCRIPT      = "application/postscript";
    static final String MESSAGE_DELIVERY_STATUS     = "message/delivery-status";
    static final String MESSAGE_RFC822              = "message/rfc822";
    static final String IMAGE_JPEG                  = "image/jpeg";
    static final String AUDIO_BASIC                 = "audio/basic";
    static final String VIDEO_MPEG                  = "video/mpeg";
    static final String UNKNOWN_UNKNOWN             = "unknown/unknown";
    static final String APPLICATION_RIM_DEVICE_ADDRESS_BOOK = "application/x-rimdeviceaddress book";
    /**
     * Differs from the line above only in letter case, so equalsIgnoreCase matches the two while
     * equals does not.
     */
    static final String APPLICATION_RIM_DEVICE_ADDRESS_BOOK_UPPER = "Application/X-rimdeviceAddress Book";
    static final String APPLICATION_X509_CA_CERT    = "application/x-x509-ca-cert";

    /**
     * Each ends with a carriage return that is part of the value, so equals against a bare name
     * such as UTF-8 is false.
     */
    static final String UTF8_CHARSET   = "UTF-8\r";
    static final String UTF16BE_CHARSET = "UTF-16BE\r";   
    
    static final String NNE_TEXT = "nne";
    /**
     * getBytes uses the platform default charset and runs once, when the interface is initialized;
     * the one array is shared by every user of the name, so its contents must be treated as
     * read-only.
     */
    static final byte[] NNE_BYTES = NNE_TEXT.getBytes();


    static final int VALUE_21  = 21;
    /**
     * 127 is Byte.MAX_VALUE, the largest value a byte can hold.
     */
    static final int VALUE_127 = 127;

    /**
     * FLAG_N_2 and FLAG_N_2B are both 2.
     */
    static final byte FLAG_N_1 = 1;
    static final byte FLAG_N_2 = 2;
    static final byte FLAG_N_2B = 2;
    static final byte FLAG_N_3 = 3;
    static final byte FLAG_N_4 = 4;
    static final byte FLAG_N_5 = 5;

    /**
     * These short counting runs start at 0 or 1 and hold the same values as ZERO, ONE, TWO and
     * THREE.
     */
    static final byte ZERO_D   = 0;
    static final byte ONE_D    = 1;
    static final byte TWO_D    = 2;
    static final byte THREE_D  = 3;

    static final byte ZERO_E   = 0;
    static final byte ONE_E    = 1;
    static final byte TWO_E    = 2;

    static final byte ONE_F    = 1;
    static final byte TWO_F    = 2;

    /**
     * Same values as NEG_16, NEG_15 and NEG_14.
     */
    static final byte NEG_16_F = (byte) -16;   // 0xFFFFFFF0
    static final byte NEG_15_F = (byte) -15;   // 0xFFFFFFF1
    static final byte NEG_14_F = (byte) -14;   // 0xFFFFFFF2

}
