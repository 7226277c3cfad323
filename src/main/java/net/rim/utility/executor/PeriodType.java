package net.rim.utility.executor;

/**
 * Enumeration with the available {@link PeriodicTask} modes.
 */
public enum PeriodType {

	/** The fixed rate. */
	FIXED_RATE, /** The fixed delay. */
	FIXED_DELAY;

	/**
	 * Parses the period type from a string.
	 *
	 * @param name
	 *            the name of the {@code PeriodType}
	 * @return the corresponding {@code PeriodType}
	 * @throws IllegalArgumentException
	 *             if the given input does not match any of the available
	 *             enumerations
	 */
	public static PeriodType fromName(final String name) {
		// The name must match a constant exactly, including case. A null name throws
		// NullPointerException rather than IllegalArgumentException.
		return Enum.valueOf(PeriodType.class, name);
	}
}
