/*
 * Defines the byte codes, flags and strings shared by the encoder and parser classes, which
 * implement this interface to use the names unqualified; every field is implicitly public, static
 * and final. Header, body-part, parameter and conversion codes are separate spaces, so one byte
 * can mean different things depending on where it is read: 0xf1 is RIM_MESSAGE_REFERENCE_ID among
 * headers and RIM_CONTENT_ID among body parameters. Codes above 0x7f are cast to byte and so are
 * negative in Java. Flag sets use distinct powers of two, so they combine with OR and are tested
 * with AND.
 */
package net.rim.protocol.cmimelayer.parser;

public interface CmimeConstants {

  // general
  static final byte CMIME_VERSION                 =  0x10;

  // header constants
  // non-mime headers
  static final byte RESERVED                      =  0;
  /**
   * UNDEFINED lies outside the standard header range 1 to 12, and RESERVED (0) is written by
   * CmimeTestMessage after its last header field.
   */
  static final byte UNDEFINED                     = -1;

  // mime headers
  static final byte CMIME_FROM                    =  1;
  /**
   * Standard header codes run consecutively from 1 (CMIME_FROM) to 12 (CMIME_SENSITIVITY); in
   * CmimeTestMessage each code is followed by a length and then the value bytes.
   */
  static final byte CMIME_SENDER                  =  2;
  static final byte CMIME_REPLY_TO                =  3;
  static final byte CMIME_TO                      =  4;
  static final byte CMIME_CC                      =  5;
  static final byte CMIME_BCC                     =  6;
  static final byte CMIME_DATE                    =  7;
  static final byte CMIME_SUBJECT                 =  8;
  static final byte CMIME_MESSAGE_ID              =  9;
  static final byte CMIME_IN_REPLY_TO            = 10;
  /**
   * Takes a one-byte value from the CMIME_IMPORTANCE_* codes, just as CMIME_SENSITIVITY takes a
   * CMIME_SENSITIVITY_* code.
   */
  static final byte CMIME_IMPORTANCE             = 11;
  static final byte CMIME_SENSITIVITY            = 12;

  // additional headers
  static final byte RIM_NNE_PASSWORD                      = 0x71; // %q

  // vendor-specific headers
  static final byte RIM_RECIPIENT_TYPE            = (byte) 0xf0;
  /**
   * Vendor header codes run from 0xf0 to 0xfe; as a signed byte 0xf1 is -15, the same value held
   * by DELIVERY_STATUS_RIM_MESSAGE_REFERENCE_ID.
   */
  static final byte RIM_MESSAGE_REFERENCE_ID      = (byte) 0xf1;
  static final byte RIM_ORIGINAL_MESSAGE_REFERENCE_ID  = (byte) 0xf2;
  static final byte RIM_ADD_IN_BITFIELD         = (byte) 0xf3;
  static final byte RIM_REPLY_PROHIBITED          = (byte) 0xf4;
  static final byte RIM_MESSAGE_ICON              = (byte) 0xf5;
  /**
   * CmimeTestMessage sends this with a one-byte value, RIM_MESSAGE_TYPE_NEW.
   */
  static final byte RIM_MESSAGE_TYPE              = (byte) 0xf6;
  static final byte RIM_FOLDER_ID                 = (byte) 0xf7;
  static final byte RIM_DSN_REQUEST               = (byte) 0xf8;
  static final byte RIM_NOTIFICATION_LEVEL        = (byte) 0xf9;
  static final byte RIM_SAVE_IN_SENT_ITEMS        = (byte) 0xfa;
  static final byte RIM_COPY_ORIGINAL_TEXT_REQUEST= (byte) 0xfb;
  static final byte RIM_MESSAGE_STATUS            = (byte) 0xfc;
  static final byte RIM_MESSAGE_DISPOSITION       = (byte) 0xfd;
  static final byte RIM_MESSAGE_LANGUAGE_ID       = (byte) 0xfe;

  // body constants
  // body parts
  static final byte CMIME_CONTENT_TYPE            =  0x01; // Content-Type: parameters
  /**
   * Body-part codes restart at 0x01, reusing the bytes of CMIME_FROM and CMIME_SENDER.
   */
  static final byte CMIME_CONTENT_DISPOSITION     =  0x02; // Content-Disposition: parameters

  /**
   * Same byte as RIM_RECIPIENT_TYPE; the enclosing body part decides which meaning applies.
   */
  static final byte RIM_CONTENT_LENGTH_AVAILABLE  =  (byte) 0xf0;

  // additional parameters
  static final byte RIM_CONTENT_ID                =  (byte) 0xf1; // %q
  static final byte RIM_DISPLAY_NAME              =  (byte) 0xf2; // %q
  static final byte RIM_TRUE_CONTENT_LENGTH       =  (byte) 0xf3; // %G
  static final byte RIM_ADD_ORIGINAL_CONTENT_ID   =  (byte) 0xf4;
  static final byte RIM_CONTENT_SECURITY_ENCODING =  (byte) 0xf5; // %q
  static final byte RIM_AVAILABLE_CONVERSION      =  (byte) 0xf6; // %q
  static final byte RIM_SECURE_EMAIL_BODY_DATA     = (byte) 0xf7; // %X
  static final byte RIM_SECURE_EMAIL_FLAGS      =    (byte) 0xf8; // %G

  // error codes
  final static int MAILBOX_RESOURCE_FAILURE = 0x20;
  /**
   * Error codes are ints grouped by high nibble: 0x2x for mailbox and submission problems, 0x31
   * for the original message, and 0x4x for more-request problems.
   */
  final static int MAIL_CREATE_FAILURE = 0x21;
  final static int MAIL_SUBMIT_FAILURE = 0x22;
  final static int BAD_RECIPIENT = 0x23;
  final static int MESSAGE_BODY_PROBLEM = 0x24;
  final static int BAD_MESSAGE_EXTRAS = 0x25;
  final static int BAD_ATTACHMENT = 0x26;
  final static int COULDNT_GET_ORIGINAL_MESSAGE = 0x31;
  final static int INVALID_MORE_PART_ID = 0x42;
  final static int INVALID_MORE_MSG_ID = 0x43;
  final static int COULDNT_GET_MORE = 0x44;
  /**
   * As an int, -1 is below every positive code above and so cannot collide with any of them.
   */
  final static int GENERAL_FAILURE = -1;

  // sub body parts
  static final byte RIM_PART_CONTENT_LENGTH       =  (byte) 0xf9; // %G
  /**
   * Sub-body-part codes carry on from RIM_SECURE_EMAIL_FLAGS (0xf8), running from 0xf9 to 0xfb.
   */
  static final byte RIM_DISPLAY_NAME_2            =  (byte) 0xfa; // %R
  static final byte RIM_CONTENT_SECURITY_ENCODING_PARAMETERS= (byte) 0xfb; // %R

  // conversion parameters
  static final byte RIM_CONVERSION_CONTENT_TYPE         =  0x01;
  /**
   * Conversion parameter codes restart at 0x01 and are read in their own space.
   */
  static final byte RIM_OBJECT_DESCRIPTOR               =  0x02; // %R
  static final byte RIM_CONVERTED_AVAILABLE_LENGTH      =  0x03; // %G

  // Content-Types
  static final byte MULTIPART_MIXED               =  0x01;
  /**
   * CmimeTestMessage writes this as the content type of its single body part.
   */
  static final byte TEXT_PLAIN                    =  0x02;
  static final byte APPLICATION_OCTET_STREAM      =  0x03;
  static final byte MESSAGE_DELIVERY_STATUS       =  0x04;
  static final byte TEXT_2_PLAIN                           =  0x08;


  // Importance
  static final byte CMIME_IMPORTANCE_NORMAL       =  0x01;
  /**
   * Importance and sensitivity values are sequence numbers rather than bits, so a field holds
   * exactly one of them.
   */
  static final byte CMIME_IMPORTANCE_HIGH         =  0x02;
  static final byte CMIME_IMPORTANCE_LOW          =  0x03;

  // Sensitivity
  static final byte CMIME_SENSITIVITY_UNSPECIFIED   = 0x0;
  static final byte CMIME_SENSITIVITY_NORMAL        = 0x1; 
  static final byte CMIME_SENSITIVITY_PERSONAL      = 0x2;
  static final byte CMIME_SENSITIVITY_PRIVATE       = 0x3;
  static final byte CMIME_SENSITIVITY_CONFIDENTIAL  = 0x4; 

  // NotificationLevel
  static final byte NOTIFICATION_LEVEL_0             = 0x00;
  static final byte NOTIFICATION_LEVEL_1             = 0x01;

  // RecipientType values
  static final byte RECIPIENT_TYPE_TO                      = 0x01;
  /**
   * Recipient types are single bits; each _TRUNC variant is its plain type shifted left by three
   * (0x01 becomes 0x08, 0x04 becomes 0x20), so a type and its truncated form can be set together.
   * writeAddressList passes one of these as the leading byte of each address.
   */
  static final byte RECIPIENT_TYPE_CC                      = 0x02;
  static final byte RECIPIENT_TYPE_BCC                     = 0x04;
  static final byte RECIPIENT_TYPE_TO_TRUNC                = 0x08;
  static final byte RECIPIENT_TYPE_CC_TRUNC                = 0x10;
  static final byte RECIPIENT_TYPE_BCC_TRUNC               = 0x20;

  /**
   * Separate bits from 0x01 to 0x08, so any mix can be ORed together; 0x03 requests both text and
   * attachments.
   */
  static final byte ADD_TEXT_FROM_ORIGINAL_MESSAGE         = 0x01;
  static final byte ADD_ATTACHMENTS_FROM_ORIGINAL_MESSAGE  = 0x02;
  static final byte ADD_ADDRESSES_FROM_ORIGINAL_MESSAGE    = 0x04;
  static final byte RESEND_ORIGINAL_MESSAGE                = 0x08;

  // MessageDisposition
  static final byte NO_ACK  = 0;
  /**
   * NO_ACK is the empty set, and the two flags are separate bits, so 3 asks for both
   * acknowledgements.
   */
  static final byte ACK_DELIVERY_FLAG = 1;
  static final byte ACK_READ_FLAG  = 2;

  static final byte REPLY_WITH_REFERENCE_TO_ORIGINAL      = 0x00;
  static final byte REPLY_WITH_COPY_OF_ORIGINAL_FLAG      = 0x01;

  // MessageTypes
  static final byte MESSAGE_UNKNOWN                        = 0x00;
  /**
   * Message types are single bits from 0x01 to 0x20, with MESSAGE_UNKNOWN meaning no bit set. The
   * RIM_MESSAGE_TYPE_* set below uses different numbers, so the two are not interchangeable: 0x01
   * is MESSAGE_REPLY here but RIM_MESSAGE_TYPE_NEW there.
   */
  static final byte MESSAGE_REPLY                          = 0x01;
  static final byte MESSAGE_REPLY_WITH_TEXT                = 0x02;
  static final byte MESSAGE_REPLY_TO_ALL                   = 0x04;
  static final byte MESSAGE_REPLY_TO_ALL_WITH_TEXT         = 0x08;
  static final byte MESSAGE_FORWARD                        = 0x10;
  static final byte MESSAGE_NEW                            = 0x20;

  static final byte RIM_MESSAGE_TYPE_NEW         		   = 0x01;
  static final byte RIM_MESSAGE_TYPE_REPLY         		   = 0x02;
  static final byte RIM_MESSAGE_TYPE_FORWARD       		   = 0x04;

  // autoresponder headers
  static final byte DELIVERY_STATUS_CODE                   = 0x01;

  /**
   * -15 is 0xf1 when read as a byte, matching RIM_MESSAGE_REFERENCE_ID written in signed form.
   */
  static final byte DELIVERY_STATUS_RIM_MESSAGE_REFERENCE_ID = -15;

  static final byte DELIVERY_STATUS_CONFIRMING_ADDRESS   = -7; //0xF9;
  static final byte ACTION_CODE                           = -6; //0xFA;

  // action values
  static final byte ACTION_READ                           = 0x10;
  /**
   * Action values step by 0x10, leaving the low four bits clear.
   */
  static final byte ACTION_DELIVERED                      = 0x20;
  static final byte ACTION_RELAYED                        = 0x30;
  static final byte ACTION_FAILED                         = 0x40;

  static final byte STATUS_CODE                           = -5; //0xFB;
  /**
   * Status values also step by 0x10, from success at 0x00 to permanent failure at 0x20.
   */
  static final byte STATUS_SUCCESS                        = 0x00;
  static final byte STATUS_TEMPORARY_FAILURE              = 0x10;
  static final byte STATUS_PERMANENT_FAILURE              = 0x20;

  // Generic MessageExtension Types
  static final byte GME_INTEGER                           = 0x30;
  /**
   * Extension type codes step by 0x10 from GME_INTEGER (0x30) up to MORE_HEADER_EXT_1 (0x70).
   */
  static final byte GME_OPAQUE_DATA                       = 0x40;

  static final byte CONTENT_IDENTIFIER                    = 0x50;

  static final byte DELIVERY_STATUS                       = 0x60;

  static final byte MORE_HEADER_EXT_1                     = 0x70;

  // message opcodes
  final static int MESSAGE_FROM_SERVER = 0x01;
  /**
   * Opcodes are ints, so DELIVERY_TO_ADDRESS and MESSAGE_ERROR are 251 and 254; a byte read from a
   * stream must be masked with 0xFF before comparing, because the signed byte 0xFB equals -5.
   * CmimeTestMessage writes opcode 1, the value of MESSAGE_FROM_SERVER.
   */
  final static int MESSAGE_FROM_PAGER = 0x02;
  final static int MORE_REQUEST = 0x04;
  final static int MORE_MESSAGE = 0x05;
  final static int FOLDER_MANAGEMENT = 0x07;
  final static int SESSION_STATUS = 0x11;
  final static int MESSAGE_FETCH_REQUEST = 0x12;
  final static int DELIVERY_TO_ADDRESS = 0xFB;
  final static int MESSAGE_ERROR = 0xFE;

  // MIME type strings
  final static String TYPE_MULTIPART             = "multipart/";  
  final static String TYPE_TEXT                  = "text/";
  final static String TYPE_APPLICATION           = "application/";  
  final static String TYPE_MESSAGE               = "message/";
  final static String TYPE_IMAGE                 = "image/";
  final static String TYPE_AUDIO                 = "audio/";
  final static String TYPE_VIDEO                 = "video/";
  final static String TYPE_UNKNOWN               = "unknown/";
  final static String SUBTYPE_MIXED              = "mixed";  
  final static String SUBTYPE_ALTERNATIVE        = "alternative";  
  final static String SUBTYPE_REPORT             = "report";
  final static String SUBTYPE_PLAIN              = "plain";  
  final static String SUBTYPE_OCTET_STREAM       = "octet-stream";  
  final static String SUBTYPE_POSTSCRIPT         = "postscript";  
  final static String SUBTYPE_DELIVERY_STATUS    = "delivery-status";
  final static String SUBTYPE_RFC822             = "rfc822";
  final static String SUBTYPE_JPEG               = "jpeg";
  final static String SUBTYPE_BASIC              = "basic";  
  final static String SUBTYPE_MPEG               = "mpeg";
  final static String SUBTYPE_X_RIMDEVICE        = "x-rimdevice";
  /**
   * Concatenates to "x-rimdeviceaddress book", with no separator before "address".
   */
  final static String SUBTYPE_X_RIMDEVICE_ADDRESS_BOOK = SUBTYPE_X_RIMDEVICE + "address book";
  final static String SUBTYPE_UNKNOWN            = "unknown";
  final static String SUBTYPE_CERTIFICATE        = "x-x509-ca-cert";

  /**
   * Spelled out as a literal, but equal to TYPE_MULTIPART + SUBTYPE_MIXED.
   */
  final static String TYPE_MULTIPART_MIXED_STRING           = "multipart/mixed";  
  final static String TYPE_MULTIPART_ALTERNATIVE_STRING     = TYPE_MULTIPART + SUBTYPE_ALTERNATIVE;   
  final static String TYPE_MULTIPART_REPORT_STRING          =  TYPE_MULTIPART + SUBTYPE_REPORT;
  final static String TYPE_TEXT_PLAIN_STRING                = TYPE_TEXT + SUBTYPE_PLAIN;  
  final static String TYPE_APPLICATION_OCTET_STREAM_STRING  = TYPE_APPLICATION+SUBTYPE_OCTET_STREAM;  
  final static String TYPE_APPLICATION_POSTSCRIPT_STRING    = TYPE_APPLICATION+SUBTYPE_POSTSCRIPT;  
  final static String TYPE_MESSAGE_DELIVERY_STATUS_STRING   = TYPE_MESSAGE+SUBTYPE_DELIVERY_STATUS;  
  final static String TYPE_MESSAGE_RFC822_STRING            = TYPE_MESSAGE+SUBTYPE_RFC822;  
  final static String TYPE_IMAGE_JPEG_STRING                = TYPE_IMAGE+SUBTYPE_JPEG;  
  final static String TYPE_AUDIO_BASIC_STRING               = TYPE_AUDIO+SUBTYPE_BASIC;  
  final static String TYPE_VIDEO_MPEG_STRING                = TYPE_VIDEO+SUBTYPE_MPEG;  
  final static String TYPE_UNKNOWN_UNKNOWN_STRING           = TYPE_UNKNOWN+SUBTYPE_UNKNOWN;
  /**
   * Evaluates to "application/x-rimdeviceaddress book", which differs from the next constant only
   * in letter case, so only a case-insensitive comparison matches both.
   */
  final static String TYPE_ADDRESS_BOOK_STRING              = TYPE_APPLICATION+SUBTYPE_X_RIMDEVICE_ADDRESS_BOOK;
  final static String TYPE_X_RIMDEVICE_ADDRESS_BOOK_OUTBOUND_CASE_SENSITIVE          = "Application/X-rimdeviceAddress Book";
  /**
   * Evaluates to "application/x-x509-ca-cert".
   */
  final static String TYPE_APPLICATION_CERTIFICATE   = TYPE_APPLICATION+SUBTYPE_CERTIFICATE;

  // MessageDisposition flags
  static final byte MESSAGE_DISPOSITION_TRANSMITTED       = 0x01;
  /**
   * Disposition flags are separate bits from 0x01 to 0x10 and may be combined.
   */
  static final byte MESSAGE_DISPOSITION_SYNCHRONIZED      = 0x02;
  static final byte MESSAGE_DISPOSITION_DISABLE_NOTIFICATION = 0x04;
  static final byte MESSAGE_DISPOSITION_UNFETCHED         = 0x08;
  static final byte MESSAGE_DISPOSITION_FETCH_RESPONSE    = 0x10;

  static final String SECURITY_ENCODING_NNE = "nne";
  /**
   * getBytes() with no argument uses the platform default charset; "nne" is plain ASCII, giving
   * three bytes in any ASCII-compatible charset.
   */
  static final byte[] SECURITY_ENCODING_NNE_BYTES = SECURITY_ENCODING_NNE.getBytes();
  
  static final int SPECIAL_MESSAGE_TYPE_PAGE = 0x15;
  static final int SPECIAL_MESSAGE_TYPE_NNE = 0x7F;
  


  static final byte RIM_EXPECTED_MESSAGE_TYPE = (byte)0x01;
  /**
   * RIM_DEVICE_CAPABILITIES and RIM_MESSAGE_FORWARDING_TYPE share 0x02, so the field being read
   * decides which one is meant.
   */
  static final byte RIM_DEVICE_CAPABILITIES = (byte)0x02;         
  static final byte RIM_MESSAGE_FORWARDING_TYPE = (byte)0x02; //%q
  static final byte RIM_MAX_MESSAGES_PER_RESPONSE = (byte)0x03; //G
  static final byte RIM_MESSAGE_REFERENCE_IDS = (byte)0x04;       // %X
  static final byte RIM_MESSAGE_FLAGS = (byte)0x05;

  /**
   * Expected-message-type and forwarding-type values are sequence numbers, and a field holds
   * exactly one of them.
   */
  static final byte RIM_EXPECTED_MESSAGE_TYPE_FULL = (byte)0x00;
  static final byte RIM_EXPECTED_MESSAGE_TYPE_ONE_NOTIFICATION_PER_MESSAGE = (byte)0x01;
  static final byte RIM_EXPECTED_MESSAGE_TYPE_ONE_NOTIFICATION_PER_POLL = (byte)0x02;
  static final byte RIM_EXPECTED_MESSAGE_TYPE_NONE = (byte)0x03;
  static final byte RIM_MESSAGE_FORWARDING_TYPE_HEADERS_PER_SERVER = (byte)0x00;
  static final byte RIM_MESSAGE_FORWARDING_TYPE_HEADERS_ONLY = (byte)0x01;
  static final byte RIM_MESSAGE_FORWARDING_TYPE_HEADERS_AND_BODY = (byte)0x02;
  /**
   * These two are bits and may be combined; 0x03 sets both.
   */
  static final byte RIM_MESSAGE_FLAGS_EMPTY_QUEUE = (byte)0x01;
  static final byte RIM_MESSAGE_FLAGS_REQUEST_RESCAN = (byte)0x02;
}
