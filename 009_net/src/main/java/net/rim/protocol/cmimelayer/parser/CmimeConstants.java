/*
 * Gathers the numeric codes and MIME type strings used when reading or writing CMIME data:
 * one-byte header field codes for a message and for its parts, status, flag and message-type
 * values, and the text form of content types. As an interface, its constants are implicitly public
 * static final, so a class that implements it can use them unqualified. The byte codes are reused
 * across groups, so a value only has meaning together with the group it is read under.
 */
package net.rim.protocol.cmimelayer.parser;

public interface CmimeConstants
{
	/**
	 * UNDEFINED is -1, the same bit pattern as (byte) 0xFF, so an unsigned 255 read from a stream
	 * must be cast to byte before it compares equal.
	 */
	public static final byte CMIME_VERSION = 0x10;
	public static final byte RESERVED = 0x00;
	public static final byte UNDEFINED = -1;
	
	/**
	 * Message header field codes run from 0x01 to 0x0C; CMIME_FROM shares 0x01 with
	 * CMIME_CONTENT_TYPE and MULTIPART_MIXED, so a reader must know which header it is in.
	 */
	public static final byte CMIME_FROM = 0x01;
	public static final byte CMIME_SENDER = 0x02;
	public static final byte CMIME_REPLY_TO = 0x03;
	public static final byte CMIME_TO = 0x04;
	public static final byte CMIME_CC = 0x05;
	public static final byte CMIME_BCC = 0x06;
	public static final byte CMIME_DATE = 0x07;
	public static final byte CMIME_SUBJECT = 0x08;
	public static final byte CMIME_MESSAGE_ID = 0x09;
	public static final byte CMIME_IN_REPLY_TO = 0x0A;
	public static final byte CMIME_IMPORTANCE = 0x0B;
	public static final byte CMIME_SENSITIVITY = 0x0C;
	
	/**
	 * Values from 0xF0 up do not fit a signed byte and become negative, e.g. (byte) 0xF0 is -16;
	 * the int 240 returned by InputStream.read() only matches it after a cast to byte or after
	 * masking the constant with 0xFF.
	 */
	public static final byte RIM_RECIPIENT_TYPE = (byte) 0xF0;
	public static final byte RIM_MESSAGE_REFERENCE_ID = (byte) 0xF1;
	public static final byte RIM_ORIGINAL_MESSAGE_REFERENCE_ID = (byte) 0xF2;
	public static final byte RIM_ADD_IN_BITFIELD = (byte) 0xF3;
	public static final byte RIM_REPLY_PROHIBITED = (byte) 0xF4;
	public static final byte RIM_MESSAGE_ICON = (byte) 0xF5;
	public static final byte RIM_MESSAGE_TYPE = (byte) 0xF6;
	public static final byte RIM_FOLDER_ID = (byte) 0xF7;
	public static final byte RIM_DSN_REQUEST = (byte) 0xF8;
	public static final byte RIM_NOTIFICATION_LEVEL = (byte) 0xF9;
	public static final byte RIM_SAVE_IN_SENT_ITEMS = (byte) 0xFA;
	public static final byte RIM_COPY_ORIGINAL_TEXT_REQUEST = (byte) 0xFB;
	public static final byte RIM_MESSAGE_STATUS = (byte) 0xFC;
	
	// Submission status
	public static final int MAILBOX_RESOURCE_FAILURE = 0x20;
	public static final int MAIL_CREATE_FAILURE = 0x21;
	public static final int MAIL_SUBMIT_FAILURE = 0x22;
	public static final int BAD_RECIPIENT = 0x23;
	public static final int MESSAGE_BODY_PROBLEM = 0x24;
	public static final int BAD_MESSAGE_EXTRAS = 0x25;
	public static final int BAD_ATTACHMENT = 0x26;
	public static final int COULDNT_GET_ORIGINAL_MESSAGE = 0x31;
	public static final int INVALID_MORE_PART_ID = 0x42;
	public static final int INVALID_MORE_MSG_ID = 0x43;
	public static final int COULDNT_GET_MORE = 0x44;
	/**
	 * GENERAL_FAILURE is -1 while the other statuses are small positive ints, so it cannot collide
	 * with them.
	 */
	public static final int GENERAL_FAILURE = -1;
	
	/**
	 * Part header codes start again at 0x01, overlapping the message header codes.
	 */
	public static final byte CMIME_CONTENT_TYPE = 0x01;
	public static final byte CMIME_CONTENT_DISPOSITION = 0x02;
	
	/**
	 * These 0xF0 to 0xF6 part codes share their values with RIM_RECIPIENT_TYPE through
	 * RIM_MESSAGE_TYPE above.
	 */
	public static final byte RIM_CONTENT_LENGTH_AVAILABLE = (byte) 0xF0;
	public static final byte RIM_CONTENT_ID = (byte) 0xF1;
	public static final byte RIM_DISPLAY_NAME = (byte) 0xF2;
	public static final byte RIM_TRUE_CONTENT_LENGTH = (byte) 0xF3;
	public static final byte RIM_ADD_ORIGINAL_CONTENT_ID = (byte) 0xF4;
	public static final byte RIM_CONTENT_SECURITY_ENCODING = (byte) 0xF5;
	public static final byte RIM_AVAILABLE_CONVERSION = (byte) 0xF6;
	
	public static final byte RIM_CONVERSION_CONTENT_TYPE = 0x01;
	public static final byte RIM_OBJECT_DESCRIPTOR = 0x02;
	public static final byte RIM_CONVERTED_AVAILABLE_LENGTH = 0x03;
	
	public static final byte MULTIPART_MIXED = 0x01;
	public static final byte TEXT_PLAIN = 0x02;
	public static final byte APPLICATION_OCTET_STREAM = 0x03;
	
	public static final byte CMIME_IMPORTANCE_NORMAL = 0x01;
	public static final byte CMIME_IMPORTANCE_HIGH = 0x02;
	public static final byte CMIME_IMPORTANCE_LOW = 0x03;
	
	public static final byte CMIME_SENSITIVITY_NORMAL = 0x01;
	public static final byte CMIME_SENSITIVITY_PERSONAL = 0x02;
	public static final byte CMIME_SENSITIVITY_PRIVATE = 0x03;
	public static final byte CMIME_SENSITIVITY_CONFIDENTIAL = 0x04;
	
	public static final byte NOTIFICATION_LEVEL_0 = 0x00;
	public static final byte NOTIFICATION_LEVEL_1 = 0x01;
	
	/**
	 * Each recipient type is a single distinct bit, so several fit in one byte by OR; for example
	 * RECIPIENT_TYPE_TO | RECIPIENT_TYPE_CC_TRUNC is 0x11.
	 */
	public static final byte RECIPIENT_TYPE_TO = 0x01;
	public static final byte RECIPIENT_TYPE_CC = 0x02;
	public static final byte RECIPIENT_TYPE_BCC = 0x04;
	public static final byte RECIPIENT_TYPE_TO_TRUNC = 0x08;
	public static final byte RECIPIENT_TYPE_CC_TRUNC = 0x10;
	public static final byte RECIPIENT_TYPE_BCC_TRUNC = 0x20;
	
	/**
	 * Single-bit values that combine by OR; all three together give 0x07.
	 */
	public static final byte ADD_TEXT_FROM_ORIGINAL_MESSAGE = 0x01;
	public static final byte ADD_ATTACHMENTS_FROM_ORIGINAL_MESSAGE = 0x02;
	public static final byte ADD_ADDRESSES_FROM_ORIGINAL_MESSAGE = 0x04;
	
	/**
	 * NO_ACK is zero, the value with neither acknowledgement bit set; both bits together give
	 * 0x03.
	 */
	public static final byte NO_ACK = 0x00;
	public static final byte ACK_DELIVERY_FLAG = 0x01;
	public static final byte ACK_READ_FLAG = 0x02;
	
	/**
	 * The choice lives in the 0x01 bit: 0x00 means that bit is clear.
	 */
	public static final byte REPLY_WITH_REFERENCE_TO_ORIGINAL = 0x00;
	public static final byte REPLY_WITH_COPY_OF_ORIGINAL_FLAG = 0x01;
	
	/**
	 * Six single-bit values from 0x01 to 0x20; their union is 0x3F.
	 */
	public static final byte MESSAGE_REPLY = 0x01;
	public static final byte MESSAGE_REPLY_WITH_TEXT = 0x02;
	public static final byte MESSAGE_REPLY_TO_ALL = 0x04;
	public static final byte MESSAGE_REPLY_TO_ALL_WITH_TEXT = 0x08;
	public static final byte MESSAGE_FORWARD = 0x10;
	public static final byte MESSAGE_NEW = 0x20;
	
	public static final byte RIM_MESSAGE_TYPE_NEW = 0x01;
	public static final byte RIM_MESSAGE_TYPE_REPLY = 0x02;
	public static final byte RIM_MESSAGE_TYPE_FORWARD = 0x04;
	
	/**
	 * These codes differ only in the high nibble, 0x3 to 0x7, with the low nibble left zero.
	 */
	public static final byte GME_INTEGER = 0x30;
	public static final byte GME_OPAQUE_DATA = 0x40;
	public static final byte CONTENT_IDENTIFIER = 0x50;
	public static final byte DELIVERY_STATUS = 0x60;
	public static final byte MORE_HEADER_EXT_1 = 0x70;
	
	// Message Types
	public static final int MESSAGE_FROM_SERVER = 0x01;
	public static final int MESSAGE_FROM_PAGER = 0x02;
	public static final int MORE_REQUEST = 0x04;
	public static final int MORE_MESSAGE = 0x05;
	public static final int FOLDER_MANAGEMENT = 0x07;
	/**
	 * Message type codes are ints, so 0xFB here is 251 and 0xFE is 254, not the negative values
	 * the same hex gives in the byte constants above.
	 */
	public static final int DELIVERY_TO_ADDRESS = 0xFB;
	public static final int MESSAGE_ERROR = 0xFE;
	
	/**
	 * Each type prefix ends in a slash, so joining it with a subtype gives the full strings below,
	 * e.g. TYPE_TEXT + SUBTYPE_PLAIN equals TYPE_TEXT_PLAIN_STRING.
	 */
	public static final String TYPE_MULTIPART = "multipart/";
	public static final String TYPE_TEXT = "text/";
	public static final String TYPE_APPLICATION = "application/";
	public static final String TYPE_MESSAGE = "message/";
	public static final String TYPE_IMAGE = "image/";
	public static final String TYPE_AUDIO = "audio/";
	public static final String TYPE_VIDEO = "video/";
	public static final String TYPE_UNKNOWN = "unknown/";
	
	public static final String SUBTYPE_MIXED = "mixed";
	public static final String SUBTYPE_REPORT = "report";
	public static final String SUBTYPE_PLAIN = "plain";
	public static final String SUBTYPE_OCTET_STREAM = "octet-stream";
	public static final String SUBTYPE_POSTSCRIPT = "postscript";
	public static final String SUBTYPE_DELIVERY_STATUS = "delivery-status";
	public static final String SUBTYPE_RFC822 = "rfc822";
	public static final String SUBTYPE_JPEG = "jpeg";
	public static final String SUBTYPE_BASIC = "basic";
	public static final String SUBTYPE_MPEG = "mpeg";
	/**
	 * This subtype contains a space, which TYPE_ADDRESS_BOOK_STRING repeats.
	 */
	public static final String SUBTYPE_X_RIMDEVICE_ADDRESS_BOOK = "x-rimdeviceaddress book";
	public static final String SUBTYPE_UNKNOWN = "unknown";
	
	/**
	 * Each full string equals its prefix plus subtype, so editing one side without the other
	 * breaks that match.
	 */
	public static final String TYPE_MULTIPART_MIXED_STRING = "multipart/mixed";
	public static final String TYPE_MULTIPART_REPORT_STRING = "multipart/report";
	public static final String TYPE_TEXT_PLAIN_STRING = "text/plain";
	public static final String TYPE_APPLICATION_OCTET_STREAM_STRING	= "application/octet-stream";
	public static final String TYPE_APPLICATION_POSTSCRIPT_STRING	= "application/postscript";
	public static final String TYPE_MESSAGE_DELIVERY_STATUS_STRING = "message/delivery-status";
	public static final String TYPE_MESSAGE_RFC822_STRING	= "message/rfc822";
	public static final String TYPE_IMAGE_JPEG_STRING = "image/jpeg";
	public static final String TYPE_AUDIO_BASIC_STRING = "audio/basic";
	public static final String TYPE_VIDEO_MPEG_STRING	= "video/mpeg";
	public static final String TYPE_ADDRESS_BOOK_STRING = "application/x-rimdeviceaddress book";
	public static final String TYPE_UNKNOWN_UNKNOWN_STRING	= "unknown/unknown";
}
