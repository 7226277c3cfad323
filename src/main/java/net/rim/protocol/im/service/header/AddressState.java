package net.rim.protocol.im.service.header;

enum AddressState{
	
	/**
	 * Reading or writing the fields before the address.
	 */
	FIELDS,
	
	/**
	 * Reading or writing the MSISDN.
	 */
	MSISDN,
	
	/**
	 * Reading or writing the email address.
	 */
	EMAIL,
	
	/**
	 * Reading or writing is complete.
	 */
	DONE;
	
	/**
	 * Throws IllegalArgumentException for a name that matches no constant, and
	 * NullPointerException for null.
	 */
	public static AddressState fromName(String name) {
		return Enum.valueOf(AddressState.class, name);
	}
}
