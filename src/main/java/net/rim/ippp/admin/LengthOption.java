package net.rim.ippp.admin;

/**
 * String property checked only by length. By default there is no maximum and the minimum is 1, so
 * an empty string is rejected.
 */
public class LengthOption extends MdsProperty {

    public static final int NO_LIMIT = -1;

    private int maxLength = NO_LIMIT;
    private int minLength = 1;

    /**
     * Create a new <code>LengthOption</code> representing a property with a length dependent on its value. This length
     * has a minimum value of one character.
     * 
     * @param name
     *            The name of this string length dependent property
     */
    public LengthOption(String name) {
        super(name);
    }

    /**
     * Create a new <code>LengthOption</code> representing a property with a length dependent on its value. This length
     * has a minimum value of one character. The caller can specify if this value can be changed by the user.
     * 
     * @param name
     *            The name of this string length dependent property
     * @param readOnly
     *            True if this property can only take its default value.
     */
    public LengthOption(String name, boolean readOnly) {
        super(name, readOnly);
    }

    /**
     * Create a new <code>LengthOption</code> representing a property with a length dependent on its value. This length
     * has a minimum value of one character.
     * 
     * @param name
     *            The name of this string length dependent property
     * @param maxLength
     *            Maximum value of the length of this property, ignored (no limit) if less than one.
     */
    public LengthOption(String name, int maxLength) {
        // A maxLength below 1 leaves NO_LIMIT. For example, new LengthOption("n", 0) accepts any
        // non-empty string.
        super(name);
        if (maxLength >= 1) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Create a new <code>LengthOption</code> representing a property with a length dependent on its value. This length
     * has a minimum value of one character. The caller can specify if this value can be changed by the user.
     * 
     * @param name
     *            The name of this string length dependent property
     * @param maxLength
     *            Maximum value of the length of this property, ignored (no limit) if less than one.
     * @param readOnly
     *            True if this property can only take its default value.
     */
    public LengthOption(String name, int maxLength, boolean readOnly) {
        super(name, readOnly);
        if (maxLength >= 1) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Create a new <code>LengthOption</code> representing a property with a length dependent on its value. This length
     * is in the range minLength thru maxLength inclusive.
     * 
     * @param name
     *            The name of this string length dependent property
     * @param maxLength
     *            Maximum value of the length of this property.
     * @param minLength
     *            Minimum value of the length of this property; both bounds are ignored unless they are non-negative and
     *            minLength is less than maxLength.
     */
    public LengthOption(String name, int maxLength, int minLength) {
        super(name);
        // Both bounds apply only together. Equal bounds are rejected, so (name, 5, 5) keeps a
        // minimum of 1 and no limit. A minLength of 0 is the only way to accept an empty string.
        if ((minLength >= 0) && (maxLength >= 0) && (minLength < maxLength)) {
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
    }

    /**
     * @return Maximum length for this property.
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * @return Minimum length for this property.
     */
    public int getMinLength() {
        return minLength;
    }

    /**
     * Verify the length of the input.
     * 
     * @param input
     *            The value for this property, by default it is a string.
     * @return The validated string.
     */
    @Override
    public String validate(String input) throws MDSPropertyException {
        // Both bounds are inclusive. With a maximum of 8, "abcdefgh" passes and a nine-character
        // value fails. A null input throws NullPointerException.
        if (((maxLength == NO_LIMIT) || (input.length() <= maxLength)) && (input.length() >= minLength)) {
            return input;
        }
        throw new MDSPropertyException(name, input);
    }
}
