package net.rim.protocol.im.service.header;

enum DirectIpReadState{
	/**
	 * Reading or writing the port.
	 */
	PORT,

	/**
	 * Reading or writing the IP address.
	 */
	IP_ADDRESS,

	/**
	 * Reading or writing complete.
	 */
	DONE;

	/**
	 * Throws IllegalArgumentException for a name that matches no constant, and
	 * NullPointerException for null.
	 */
	public static DirectIpReadState fromName(String name) {
		return Enum.valueOf(DirectIpReadState.class, name);
	}
}
