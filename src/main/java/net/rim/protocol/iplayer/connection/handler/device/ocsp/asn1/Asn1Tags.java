/*
 * Constants for single-byte ASN.1 identifier octets: universal tag numbers, plus the class and
 * constructed bits that combine with them.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

/**
 * A definition of the tags we care about.
 * 
 */
public interface Asn1Tags {

	/**
	 * Masks for the tags
	 */
	final static int ALT_BOOLEAN = 0x01;
	final static int ALT_INTEGER = 0x02;
	final static int ALT_BIT_STRING = 0x03;

	/**
	 * Masks for class types
	 */
	final static int CONSTRUCTED = 0x20;
	/**
	 * Class values occupy the top two bits and CONSTRUCTED is bit 5, so a constructed SEQUENCE
	 * identifier is 0x20 | 0x10 = 0x30.
	 */
	final static int CLASS_UNIVERSAL = 0x00;
	final static int CLASS_APPLICATION = 0x40;
	final static int CLASS_CONTEXT = 0x80;
	final static int CLASS_PRIVATE = 0xC0;

	// Tags of interest
	final static int BOOLEAN = 0x01;
	/**
	 * Tag numbers fit the low five bits; IndefiniteStream masks with 0x1f before comparing against
	 * OCTET_STRING.
	 */
	final static int INTEGER = 0x02;
	final static int ENUMERATED = 0x0a;
	final static int BIT_STRING = 0x03;
	final static int OCTET_STRING = 0x04;
	final static int NULL = 0x05;
	final static int OBJECT_IDENTIFIER = 0x06;
	final static int SEQUENCE = 0x10;
	final static int SET = 0x11;
	final static int UTF8_STRING = 0x0C;
	final static int PRINTABLE_STRING = 0x13;
	final static int T61_STRING = 0x14;
	final static int IA5_STRING = 0x16;
	final static int UTC_TIME = 0x17;
	final static int GENERALIZED_TIME = 0x18;
	final static int BMP_STRING = 0x1E;
}
