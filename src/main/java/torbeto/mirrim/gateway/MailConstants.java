/*
 * Shared constants for the gateway classes: byte flag, kind, mode, bit and mask values, a few int
 * codes, shifts and limits, and MIME type strings. Interface fields are implicitly public, static
 * and final, so any class implementing the interface can use them unqualified. Several names carry
 * the same value: the _ALT entries repeat FLAG_ONE, FLAG_TWO, MODE_ONE, BIT_ONE and others.
 * Because of this, a value cannot be mapped back to a single name.
 */
package torbeto.mirrim.gateway;

public interface MailConstants {
    byte FLAG_BIT_16 = 16;
    byte FLAG_NONE = 0;
    byte FLAG_MINUS_ONE = -1;
    byte FLAG_ONE = 1;
    byte FLAG_TWO = 2;
    byte FLAG_THREE = 3;
    byte FLAG_FOUR = 4;
    byte FLAG_FIVE = 5;
    byte FLAG_SIX = 6;
    byte FLAG_SEVEN = 7;
    byte FLAG_EIGHT = 8;
    byte FLAG_NINE = 9;
    byte FLAG_TEN = 10;
    byte FLAG_ELEVEN = 11;
    byte FLAG_TWELVE = 12;
    /**
     * Negative byte flags run from -16 to -4, and FLAG_MINUS_ONE is -1. As unsigned bytes these
     * are 240 to 252 and 255. Comparing them against a byte read with & 0xFF would therefore need
     * the same masking.
     */
    byte FLAG_NEG_SIXTEEN = -16;
    byte FLAG_NEG_FIFTEEN = -15;
    byte FLAG_NEG_FOURTEEN = -14;
    byte FLAG_NEG_THIRTEEN = -13;
    byte FLAG_NEG_TWELVE = -12;
    byte FLAG_NEG_ELEVEN = -11;
    byte FLAG_NEG_TEN = -10;
    byte FLAG_NEG_NINE = -9;
    byte FLAG_NEG_EIGHT = -8;
    byte FLAG_NEG_SEVEN = -7;
    byte FLAG_NEG_SIX = -6;
    byte FLAG_NEG_FIVE = -5;
    byte FLAG_NEG_FOUR = -4;
    byte FLAG_ONE_ALT = 1;
    byte FLAG_TWO_ALT = 2;
    byte FLAG_NEG_SIXTEEN_ALT = -16;
    byte FLAG_NEG_FIFTEEN_ALT = -15;
    byte FLAG_NEG_FOURTEEN_ALT = -14;
    byte FLAG_NEG_THIRTEEN_ALT = -13;
    byte FLAG_NEG_TWELVE_ALT = -12;
    byte FLAG_NEG_ELEVEN_ALT = -11;
    byte FLAG_NEG_TEN_ALT = -10;
    /**
     * The CODE_ values are ints rather than bytes, so they compare directly with int results such
     * as a read() that returns -1 (CODE_MINUS_ONE).
     */
    int CODE_32 = 32;
    int CODE_33 = 33;
    int CODE_34 = 34;
    int CODE_35 = 35;
    int CODE_36 = 36;
    int CODE_37 = 37;
    int CODE_38 = 38;
    int CODE_49 = 49;
    int CODE_66 = 66;
    int CODE_67 = 67;
    int CODE_68 = 68;
    int CODE_MINUS_ONE = -1;
    byte ENCODING_ONE = 1;
    byte ENCODING_TWO = 2;
    byte ENCODING_THREE = 3;
    byte TYPE_ONE = 1;
    byte TYPE_TWO = 2;
    byte TYPE_THREE = 3;
    byte LEVEL_ONE = 1;
    byte LEVEL_TWO = 2;
    byte LEVEL_THREE = 3;
    byte KIND_ONE = 1;
    byte KIND_TWO = 2;
    byte KIND_THREE = 3;
    byte KIND_FOUR = 4;
    byte KIND_ZERO = 0;
    byte MODE_ONE = 1;
    byte MODE_ONE_ALT = 1;
    byte MODE_TWO = 2;
    byte MODE_FOUR = 4;
    byte MASK_EIGHT = 8;
    byte MASK_SIXTEEN = 16;
    byte MASK_THIRTYTWO = 32;
    byte BIT_ONE = 1;
    byte BIT_TWO = 2;
    byte BIT_FOUR = 4;
    byte BIT_ZERO = 0;
    byte BIT_ONE_ALT = 1;
    byte BIT_TWO_ALT = 2;
    byte BIT_ZERO_ALT = 0;
    byte BIT_ONE_ALT2 = 1;
    byte BIT_ONE_ALT3 = 1;
    byte BIT_TWO_ALT2 = 2;
    byte BIT_FOUR_ALT = 4;
    byte BIT_EIGHT = 8;
    byte BIT_SIXTEEN = 16;
    byte BIT_THIRTYTWO = 32;
    byte MASK_ONE = 1;
    byte MASK_TWO = 2;
    byte MASK_FOUR = 4;
    /**
     * The values 48 through 112 step by 16, giving 0x30, 0x40, 0x50, 0x60 and 0x70. All of them
     * fit inside the high-nibble bits 0x70 of a non-negative byte.
     */
    byte MASK_FORTYEIGHT = 48;
    byte MASK_SIXTYFOUR = 64;
    byte MASK_EIGHTY = 80;
    byte MASK_NINETYSIX = 96;
    byte MASK_ONEHUNDREDTWELVE = 112;
    int SHIFT_ONE = 1;
    int SHIFT_TWO = 2;
    int SHIFT_FOUR = 4;
    int SHIFT_FIVE = 5;
    int SHIFT_SEVEN = 7;
    /**
     * These limits are ints because 251 and 254 exceed the byte maximum of 127.
     */
    int LIMIT_251 = 251;
    int LIMIT_254 = 254;
    /**
     * Each CONTENT_ string below is one of these prefixes joined to a SUBTYPE_ string. For
     * example, MIME_TEXT_PREFIX + SUBTYPE_PLAIN gives CONTENT_TEXT_PLAIN, "text/plain". Editing a
     * prefix or subtype means editing the matching CONTENT_ literal too.
     */
    String MIME_MULTIPART_PREFIX = "multipart/";
    String MIME_TEXT_PREFIX = "text/";
    String MIME_APPLICATION_PREFIX = "application/";
    String MIME_MESSAGE_PREFIX = "message/";
    String MIME_IMAGE_PREFIX = "image/";
    String MIME_AUDIO_PREFIX = "audio/";
    String MIME_VIDEO_PREFIX = "video/";
    String MIME_UNKNOWN_PREFIX = "unknown/";
    String SUBTYPE_MIXED = "mixed";
    String SUBTYPE_REPORT = "report";
    String SUBTYPE_PLAIN = "plain";
    String SUBTYPE_OCTET_STREAM = "octet-stream";
    String SUBTYPE_POSTSCRIPT = "postscript";
    String SUBTYPE_DELIVERY_STATUS = "delivery-status";
    String SUBTYPE_RFC822 = "rfc822";
    String SUBTYPE_JPEG = "jpeg";
    String SUBTYPE_BASIC = "basic";
    String SUBTYPE_MPEG = "mpeg";
    /**
     * The literal contains a space, and CONTENT_APPLICATION_RIM_DEVICE_ADDRESS_BOOK repeats it
     * exactly. String comparisons must match that spelling.
     */
    String SUBTYPE_RIM_DEVICE_ADDRESS_BOOK = "x-rimdeviceaddress book";
    String SUBTYPE_UNKNOWN = "unknown";
    String CONTENT_MULTIPART_MIXED = "multipart/mixed";
    String CONTENT_MULTIPART_REPORT = "multipart/report";
    String CONTENT_TEXT_PLAIN = "text/plain";
    String CONTENT_APPLICATION_OCTET_STREAM = "application/octet-stream";
    String CONTENT_APPLICATION_POSTSCRIPT = "application/postscript";
    String CONTENT_MESSAGE_DELIVERY_STATUS = "message/delivery-status";
    String CONTENT_MESSAGE_RFC822 = "message/rfc822";
    String CONTENT_IMAGE_JPEG = "image/jpeg";
    String CONTENT_AUDIO_BASIC = "audio/basic";
    String CONTENT_VIDEO_MPEG = "video/mpeg";
    String CONTENT_APPLICATION_RIM_DEVICE_ADDRESS_BOOK = "application/x-rimdeviceaddress book";
    String CONTENT_UNKNOWN = "unknown/unknown";
}
