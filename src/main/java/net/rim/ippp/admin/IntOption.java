package net.rim.ippp.admin;

/**
 * Option whose value must be one of a fixed set of strings, read back as an Integer.
 */
public class IntOption extends BaseOption {

    /**
     * Construct a new <code>IntOption</code> with a name and validation values.
     * 
     * @param name
     *            The name of this int property
     * @param validValues
     *            The values this property may legally take
     * @param isHidden
     *            True if this is a hidden option
     */
    public IntOption(String name, String[] validValues, boolean isHidden) {
        // Shows the user the legal values themselves.
        this(name, validValues, validValues, isHidden);
    }

    /**
     * Construct a new <code>IntOption</code> with a name and validation values.
     * 
     * @param name
     *            The name of this int property
     * @param validValues
     *            The values this property may legally take
     * @param displayValues
     *            The values to show the user for this properties values
     * @param isHidden
     *            True if this is a hidden option
     */
    public IntOption(String name, String[] validValues, String[] displayValues, boolean isHidden) {
        this(name, validValues, displayValues, isHidden, false);
    }

    /**
     * Construct a new <code>IntOption</code> with a name, validation values and a read-only flag.
     * 
     * @param name
     *            The name of this int property
     * @param validValues
     *            The values this property may legally take
     * @param displayValues
     *            The values to show the user for this properties values
     * @param isHidden
     *            True if this is a hidden option
     * @param isReadOnly
     *            True if this property should appear in list but can not be edited
     */
    public IntOption(String name, String[] validValues, String[] displayValues, boolean isHidden, boolean isReadOnly) {
        super(name, validValues, displayValues, isHidden, isReadOnly);
    }

    /**
     * @return Integer form of the current value of this property.
     */
    @Override
    public Object getValue() {
        // Parses the stored string. A non-numeric value throws NumberFormatException.
        return new Integer((String) super.getValue());
    }

    /**
     * @return The default value for this property.
     */
    @Override
    public String getDefaultValue() {
        // The default is the string "-1", which is parsed to -1 by getValue.
        return "-1";
    }
}
