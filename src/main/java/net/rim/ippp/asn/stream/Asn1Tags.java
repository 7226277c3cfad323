/*
 * Identifier-octet values for BER/DER encoding. Universal tag numbers are combined with the class
 * bits (0x40, 0x80, 0xC0) and the constructed flag 0x20 by OR; for example, SEQUENCE 0x10 |
 * CONSTRUCTED 0x20 gives the tag byte 0x30.
 */
package net.rim.ippp.asn.stream;

public interface Asn1Tags {
	public static final int BOOLEAN              = 0x01;
	public static final int INTEGER              = 0x02;
	public static final int BIT_STRING           = 0x03;
	public static final int CONSTRUCTED          = 0x20;

	/**
	 * Value of the first of the two zero octets that end an indefinite-length encoding.
	 */
	public static final int END_OF_CONTENTS      = 0x00;

	public static final int APPLICATION          = 0x40;
	public static final int CONTEXT_SPECIFIC     = 0x80;
	public static final int PRIVATE              = 0xC0;

	/**
	 * These carry the same numbers as BOOLEAN, INTEGER and BIT_STRING above, so either name
	 * matches the same tag.
	 */
	public static final int BOOLEAN_UNIVERSAL    = 0x01;
	public static final int INTEGER_UNIVERSAL    = 0x02;
	public static final int ENUMERATED    		 = 0x0A;
	public static final int BIT_STRING_UNIVERSAL = 0x03;
	public static final int OCTET_STRING		 = 0x04;
	public static final int NULL		 		 = 0x05;
	public static final int OBJECT_IDENTIFIER    = 0x06;
	
	public static final int SEQUENCE             = 0x10;
	public static final int SET                  = 0x11;

	public static final int UTF8_STRING          = 0x0C;
	public static final int PRINTABLE_STRING     = 0x13;
	public static final int T61_STRING           = 0x14;
	public static final int IA5_STRING           = 0x16;
	public static final int UTC_TIME             = 0x17;
	public static final int GENERALIZED_TIME     = 0x18;
	public static final int BMP_STRING           = 0x1e;

}
