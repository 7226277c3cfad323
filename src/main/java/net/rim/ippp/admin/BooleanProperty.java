/*
 * Accepts boolean-like text, stores it as "true" or "false", and reads it back either as a flag or
 * as Integer 1 or 0. validate, isEnabled and getTypedValue all treat the same set of words as
 * true.
 */
package net.rim.ippp.admin;

public class BooleanProperty extends MDSProperty
{

    public BooleanProperty(String id)
    {
        super(id, false);
    }

    @Override
    public String validate(String newValue) throws InvalidValueException
    {
        // Matching ignores case, so "Yes" gives "true" and "no" gives "false". Anything outside
        // the six words, such as "on", is rejected, and newValue must be non-null.
        if(!newValue.toUpperCase().equals("0") && !newValue.toUpperCase().equals("1") && !newValue.toUpperCase().equals("YES") && !newValue.toUpperCase().equals("NO") && !newValue.toUpperCase().equals("TRUE") && !newValue.toUpperCase().equals("FALSE"))
            throw new InvalidValueException(name, newValue);
        if(newValue.toUpperCase().equals("YES") || newValue.equals("1") || newValue.toUpperCase().equals("TRUE"))
            return "true";
        else
            return "false";
    }

    public boolean isEnabled()
    {
        if(!hasValue())
            return false;
        return value.toUpperCase().equals("YES") || value.equals("1") || value.toUpperCase().equals("TRUE");
    }

    @Override
    public Object getTypedValue()
    {
        // An unset value counts as false and yields 0.
        if(hasValue())
            if(value.equals("1") || value.toUpperCase().equals("TRUE") || value.toUpperCase().equals("YES"))
                return new Integer(1);
        return new Integer(0);
    }
}
