package net.rim.server.service.push.model;

/**
 * Provides enumeration values for the expected payload types.
 */
public enum PayloadType {

	/**
	 * Specifies that the payload is an encoded IPPP payload.
	 */
	IPPP(0),

	/**
	 * Specifies that the payload is an encoded CMIME document.
	 */
	CMIME(1);

	/**
	 * Returns the {@link PayloadType PayloadType} constant with the specified
	 * name.
	 */
	public static PayloadType parse(String id) {
		// Matches the constant name such as "IPPP", not the int value. Unknown names throw
		// IllegalArgumentException and null throws NullPointerException.
		return Enum.valueOf(PayloadType.class, id);
	}

	/**
	 * Creates and initiates a {@link PayloadType PayloadType} instance.
	 */
	PayloadType(int value) {
		this.value = value;
	}

	/**
	 * Returns the value of this payload type.
	 */
	public int intValue() {
		return this.value;
	}

	/**
	 * The value of this payload type.
	 */
	private int value;
}
