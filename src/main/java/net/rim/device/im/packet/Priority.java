package net.rim.device.im.packet;

/**
 * Priority.java Defines a high or a low priority.
 */

public enum Priority {

	/**
	 * High priority.
	 */
	HIGH(0x00),

	/**
	 * Low priority.
	 */
	LOW(0x01);

	/**
	 * Gets a Priority with the specified name.
	 * 
	 * @param name
	 *            name of the Priority.
	 * @return the priority with the given name.
	 * @throws IllegalArgumentException
	 *             if this enum does not have a constant with the specified
	 *             name.
	 * @throws NullPointerException
	 *             if <code>name</code> is null.
	 */
	public static Priority fromName(String name) {
		// Matches the constant name exactly and is case-sensitive: "HIGH" works, while "high"
		// throws IllegalArgumentException.
		return Enum.valueOf(Priority.class, name);
	}

	/**
	 * The value of the priority.
	 */
	private final int value;

	/**
	 * Constructs a <code>Priority</code> object from an integer value.
	 * 
	 * @param value
	 *            integer value of the priority.
	 */
	private Priority(int value) {
		// value() returns this number, HIGH 0x00 and LOW 0x01, not ordinal(). The two agree today,
		// but reordering the constants would change ordinal() and leave value() unchanged.
		this.value = value;
	}

	/**
	 * Returns the integer value of the priority.
	 * 
	 * @return integer value of the priority.
	 */
	public int value() {
		return this.value;
	}

}
