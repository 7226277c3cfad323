/*
 * Numeric codes for the binary BSM format, shared by BsmParser and BsmSaxHandler: tag bytes for
 * string, byte and end items, flag bits within a tag, element codes and attribute codes.
 */
package net.rim.ippp.browser.bsm;

public interface BsmConstants
{
	// Values
	int MODE_ZERO = 0x00;

	int STRING_TAG = 0x03;

	int BYTES_TAG = 0xC3;

	int END_TAG = 0x01;

	/**
	 * Bit 7 of an element tag: when it is set, attribute bytes follow the tag, up to an END_TAG.
	 */
	int ATTRIBUTES_FLAG = 0x80;

	/**
	 * Bit 6 of an element tag: when it is set, BsmParser pushes the element so that a later
	 * END_TAG closes it. Bits 0 to 5 hold the element code.
	 */
	int PUSH_FLAG = 0x40;

	byte BSM_CODE = 0x05;

	byte CACHE_CODE = 0x06;

	byte SIZE_CODE = 0x07;

	byte ENTRY_CODE = 0x08;

	byte DEVICE_CODE = 0x09;

	byte VERSION_CODE = 0x0A;

	byte MEMFREE_CODE = 0x0B;

	byte HMAC_CODE = 0x0C;

	byte DEFAULT_EXPIRY_CODE = 0x0D;

	// attribute codes
	byte ID_FLAG = 0x05;

	byte URL_HASH_FLAG = 0x06;

	byte ETAG_FLAG = 0x07;

	byte EXPIRY_FLAG = 0x08;

	byte SIZE_FLAG = 0x09;

	byte LAST_MODIFIED_FLAG = 0x0A;

	byte ADD_FLAG = 0x0B;

	byte REMOVE_FLAG = 0x0C;

	byte REMOVE_ALL_FLAG = 0x0D;

	byte QUICK_ADD_FLAG = 0x0E;

}
