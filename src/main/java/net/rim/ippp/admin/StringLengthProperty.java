/*
 * A text property that accepts values whose length lies within an inclusive minimum and an
 * optional maximum. By default the minimum is 1 and the maximum -1 means unlimited, so empty
 * strings are rejected.
 */
package net.rim.ippp.admin;

public class StringLengthProperty extends MDSProperty
{

    public StringLengthProperty(String id)
    {
        super(id);
        maxLength = -1;
        minLength = 1;
    }

    public StringLengthProperty(String id, boolean wide)
    {
        super(id, wide);
        maxLength = -1;
        minLength = 1;
    }

    /**
     * A maxLength below 1 is ignored, leaving the length unlimited.
     */
    public StringLengthProperty(String id, int maxLength)
    {
        super(id);
        this.maxLength = -1;
        minLength = 1;
        if(maxLength >= 1)
            this.maxLength = maxLength;
    }

    public StringLengthProperty(String id, int maxLength, boolean wide)
    {
        super(id, wide);
        this.maxLength = -1;
        minLength = 1;
        if(maxLength >= 1)
            this.maxLength = maxLength;
    }

    /**
     * The pair is used only when both are non-negative and min < max, so (5, 5) keeps the defaults
     * of 1 and unlimited.
     */
    public StringLengthProperty(String id, int maxLength, int minLength)
    {
        super(id);
        this.maxLength = -1;
        this.minLength = 1;
        if(minLength >= 0 && maxLength >= 0 && minLength < maxLength)
        {
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public int getMinLength()
    {
        return minLength;
    }

    @Override
    public String validate(String value) throws InvalidValueException
    {
        // With min 1 and max 3, "abc" passes, while "" and "abcd" fail.
        if((maxLength == -1 || value.length() <= maxLength) && value.length() >= minLength)
            return value;
        else
            throw new InvalidValueException(name, value);
    }

    private int maxLength;
    private int minLength;
    public static final int UNLIMITED = -1;
}
