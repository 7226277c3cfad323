package net.rim.protocol.im.service.header;

enum PreambleValueState{
	/**
	 * Reading or writing the preamble.
	 */
	PREAMBLE,
	
	/**
	 * Reading or writing the value.
	 */
	VALUE,
	
	/**
	 * Reading or writing complete.
	 */
	DONE;

	/**
	 * Throws IllegalArgumentException for a name that matches no constant, and
	 * NullPointerException for null.
	 */
	public static PreambleValueState fromName(String name) {
		return Enum.valueOf(PreambleValueState.class, name);
	}
}
