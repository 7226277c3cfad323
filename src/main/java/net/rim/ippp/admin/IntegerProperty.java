/*
 * An integer property checked against an inclusive range, taken from explicit bounds or a type
 * code, or left unchecked. validate accepts only text that parses as an int. setValue puts the
 * default in place of blank legacy values, and getIntValue and getTypedValue read the stored
 * string back as a number.
 */
package net.rim.ippp.admin;

public class IntegerProperty extends MDSProperty
{

    /**
     * The bounds are taken as given; if min exceeds max, every value fails validation.
     */
    public IntegerProperty(String id, int min, int max)
    {
        super(id, false);
        this.min = -1;
        this.max = -1;
        unchecked = true;
        type = 0;
        this.min = min;
        this.max = max;
        unchecked = false;
    }

    public IntegerProperty(String id)
    {
        super(id, false);
        min = -1;
        max = -1;
        unchecked = true;
        type = 0;
    }

    /**
     * Types 1 to 4 set fixed bounds: 1 gives -1..65536, 2 gives 0..Integer.MAX_VALUE, and 3 and 4
     * give 1..Integer.MAX_VALUE. Any other code leaves the property unchecked.
     */
    public IntegerProperty(String id, int integerType)
    {
        super(id, false);
        min = -1;
        max = -1;
        unchecked = true;
        type = 0;
        type = integerType;
        unchecked = false;
        switch(type)
        {
        default:
            // Revert to unchecked if type is unrecognised
            unchecked = true;
            break;
        case 1: // IntegerProperty.TYPE_LEGACY
            min = -1;
            max = 65536;
            break;

        case 2: // IntegerProperty.TYPE_NON_NEGATIVE
            min = 0;
            max = 0x7fffffff;
            break;

        case 3: // IntegerProperty.TYPE_POSITIVE
        case 4:
            min = 1;
            max = 0x7fffffff;
            break;
        }
    }

    public boolean isUnchecked()
    {
        return unchecked;
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    @Override
    public void setValue(String value) throws InvalidValueException
    {
        // Only the legacy type turns null or empty input into "-1" before validation.
        if(type == 1 && (value == null || value.length() == 0))
            value = getDefaultValue();
        super.setValue(value);
    }

    @Override
    public String getDefaultValue()
    {
        return "-1";
    }

    /**
     * Unchecked properties still need a parseable int; checked ones reject values outside
     * min..max. With type 3, "0" fails and "12" passes, and the string is returned unchanged.
     */
    @Override
    public String validate(String value) throws InvalidValueException
    {
        try
        {
            int intValue = Integer.parseInt(value);
            if(!unchecked && (intValue < min || intValue > max))
                throw new InvalidValueException(name, value);
        }
        catch(NumberFormatException nfe)
        {
            throw new InvalidValueException(name, value);
        }
        return value;
    }

    /**
     * Returns -1 when no value is set and 0 when the stored text is not an int.
     */
    public int getIntValue() throws IllegalStateException
    {
        if(hasValue())
            try
            {
                return Integer.parseInt(value);
            }
            catch(NumberFormatException nfe)
            {
                return 0;
            }
        else
            return -1;
    }

    @Override
    public Object getTypedValue()
    {
        return new Integer((String)super.getTypedValue());
    }

    private int min;
    private int max;
    private boolean unchecked;
    private int type;
    public static final int TYPE_LEGACY = 1;
    private static final int LEGACY_MIN = -1;
    private static final int LEGACY_MAX = 65536;
    public static final int TYPE_NON_NEGATIVE = 2;
    private static final int NON_NEGATIVE_MIN = 0;
    private static final int NON_NEGATIVE_MAX = 0x7fffffff;
    public static final int TYPE_POSITIVE = 3;
    private static final int POSITIVE_MIN = 1;
    private static final int POSITIVE_MAX = 0x7fffffff;
    public static final int TYPE_POSITIVE_ALT = 4;

}
