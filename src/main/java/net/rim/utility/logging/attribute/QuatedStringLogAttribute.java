package net.rim.utility.logging.attribute;

/**
 * Same as String Log Attribute, but puts quotes around the element
 */
public class QuatedStringLogAttribute extends StringLogAttribute
{

    public QuatedStringLogAttribute(String name)
    {
        super(name);
    }

    public QuatedStringLogAttribute(String name, String value)
    {
        super(name,value);
    }

    public StringBuffer appendTo(StringBuffer str)
    {
        // The quotes wrap the whole pair, name included, giving "x = NULL" when no value is set.
        str.append('"').append(name).append(" = ").append((value==null?"NULL":value)).append('"');
        return str;
    }

}
