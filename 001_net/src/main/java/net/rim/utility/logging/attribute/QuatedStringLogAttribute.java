package net.rim.utility.logging.attribute;

/**
 * String log attribute written inside double quotes.
 */
public class QuatedStringLogAttribute extends StringLogAttribute
{

    /**
     * @param name
     */
    public QuatedStringLogAttribute(String name)
    {
        super(name);
    }

    /**
     * @param name
     * @param value
     */
    public QuatedStringLogAttribute(String name, String value)
    {
        super(name, value);
    }

    /**
     * @see net.rim.utility.logging.attribute.LogAttribute#appendTo(java.lang.StringBuffer)
     */
    @Override
    public StringBuffer appendTo(StringBuffer sb)
    {
        // The quotes wrap the whole pair, not just the value. Name k and value v give "k = v"
        // inside the quotes, and a null value gives "k = NULL".
        sb.append('"').append(name).append(" = ").append(value == null ? "NULL" : value).append('"');

        return sb;
    }
}
