package net.rim.protocol.im.service.header;

enum FixedFieldsState{
	
	/**
	 * Reading or writing the fixed fields of the header.
	 */
	FIXED_FIELDS,
	
	/**
	 *  Reading or writing the CID(variable length).
	 */
	CID,
	
	/**
	 * Reading or writing complete.
	 */
	DONE;

	/**
	 * Throws IllegalArgumentException for a name that matches no constant, and
	 * NullPointerException for null.
	 */
	public static FixedFieldsState fromName(String name) {
		return Enum.valueOf(FixedFieldsState.class, name);
	}
}
