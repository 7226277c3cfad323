/*
 * A choice property whose selected value is returned as an Integer and whose default is "-1". The
 * shorter constructors reuse the values as labels and set wide to false.
 */
package net.rim.ippp.admin;

public class IntegerOption extends ChoiceProperty
{

    public IntegerOption(String id, String values[], boolean restricted)
    {
        this(id, values, values, restricted);
    }

    public IntegerOption(String id, String values[], String labels[], boolean restricted)
    {
        this(id, values, labels, restricted, false);
    }

    public IntegerOption(String id, String values[], String labels[], boolean restricted, boolean wide)
    {
        super(id, values, labels, restricted, wide);
    }

    @Override
    public Object getTypedValue()
    {
        // Throws NumberFormatException when the chosen value is not a decimal integer.
        return new Integer((String)super.getTypedValue());
    }

    @Override
    public String getDefaultValue()
    {
        return "-1";
    }
}
