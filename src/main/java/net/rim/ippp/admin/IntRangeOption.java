package net.rim.ippp.admin;

/**
 * Integer property checked against an inclusive range, either given directly or chosen by type.
 */
public class IntRangeOption extends MdsProperty {

    public static final int TYPE_SMALL_INT = 1;
    private static final int DEFAULT_MIN = -1;

    /**
     * TYPE_SMALL_INT allows -1 through 65536. TYPE_PORT uses the same range as TYPE_POSITIVE, 1
     * through Integer.MAX_VALUE.
     */
    private static final int PORT_MAX = 65536;

    public static final int TYPE_NON_NEGATIVE = 2;

    private static final int ZERO = 0;

    private static final int INT_MAX = Integer.MAX_VALUE;

    public static final int TYPE_POSITIVE = 3;
    private static final int ONE = 1;

    private static final int UNBOUNDED_MAX = Integer.MAX_VALUE;

    public static final int TYPE_PORT = 4;

    /**
     * Both stay -1 for unbounded options, and are ignored while unbounded is true.
     */
    private int minValue = DEFAULT_MIN;
    private int maxValue = DEFAULT_MIN;

    private boolean unbounded = true;

    private int type = 0;

    /**
     * Create a <code>IntRangeOption</code> for a property that can take on values in a specified range.
     * 
     * @param name
     *            The name of this the property
     * @param minRange
     *            The minimum allowable value for this property
     * @param maxRange
     *            The maximum allowable value for this property
     */
    public IntRangeOption(String name, int minRange, int maxRange) {
        // The bounds are not checked against each other. If minRange is greater than maxRange, no
        // value passes validate.
        super(name, false);
        minValue = minRange;
        maxValue = maxRange;
        unbounded = false;
    }

    /**
     * Create a <code>IntRangeOption</code> for a property that can take any integer value (positive or negative).
     * 
     * @param name
     *            The name of this the property
     */
    public IntRangeOption(String name) {
        super(name, false);
    }

    /**
     * Create a <code>IntRangeOption</code> with min/max values given by a type. An unknown type leaves the value
     * unbounded.
     * 
     * @param name
     *            The name of this property
     * @param type
     *            The type of this property: small int, non-negative, positive or port.
     */
    public IntRangeOption(String name, int type) {
        super(name, false);
        this.type = type;
        unbounded = false;
        switch (this.type) {
        case TYPE_SMALL_INT:
            minValue = DEFAULT_MIN;
            maxValue = PORT_MAX;
            break;
        case TYPE_NON_NEGATIVE:
            minValue = ZERO;
            maxValue = INT_MAX;
            break;
        case TYPE_POSITIVE:
        case TYPE_PORT:
            minValue = ONE;
            maxValue = INT_MAX;
            break;
        // For an unknown type, min and max stay -1 and any integer is accepted.
        default:
            unbounded = true;
            break;
        }
    }

    /**
     * @return True if there is no min or max value restriction on the user enterable value. False otherwise.
     */
    public boolean isUnbounded() {
        return unbounded;
    }

    /**
     * @return Minimum legal value for this property.
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @return Maximum legal value for this property.
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Small int options store the default value when the given value is empty.
     * 
     * @param value
     */
    @Override
    public void setValue(String value) throws MDSPropertyException {
        // Only small-int options turn null or empty into "-1", which lies inside their range.
        // Other types pass such values on unchanged.
        if ((type == TYPE_SMALL_INT) && ((value == null) || (value.length() == 0))) {
            value = getDefaultValue();
        }
        super.setValue(value);
    }

    /**
     * @return String rep of the default value for this property.
     */
    @Override
    public String getDefaultValue() {
        return "-1";
    }

    /**
     * Verify its input as an integer within the allowed range.
     * 
     * @param input
     *            The value for this property, by default it is a string.
     * @return The validated string.
     */
    @Override
    public String validate(String input) throws MDSPropertyException {
        try {
            // A null or non-decimal input throws NumberFormatException here, which is reported as
            // MDSPropertyException. For a small int, "65536" passes and "-2" fails.
            int value = Integer.parseInt(input);
            if (unbounded || ((value >= minValue) && (value <= maxValue))) {
                return input;
            }
            throw new MDSPropertyException(name, input);
        } catch (NumberFormatException nfe) {
            throw new MDSPropertyException(name, input);
        }
    }

    /**
     * Get the int form of the current value of this property. If no value is set, <B>-1 is returned</B>, not the
     * default value. A value of 0 is returned if the value could not be parsed as an int.
     * 
     * @return The value of this property in a primitive int type.
     */
    public int getIntValue() throws IllegalStateException {
        if (!hasValue()) {
            // no value set
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    @Override
    public Object getValue() {
        // Parses the stored string, so a non-numeric value throws NumberFormatException.
        return new Integer((String) super.getValue());
    }
}
