package net.rim.utility.logging.attribute;

/**
 * Log attribute holding a named string value.
 */
public class StringLogAttribute extends LogAttribute
{
    /**
     * Public and mutable. appendTo reads them on every call, so a live attribute in LogAttributes
     * shows the latest value.
     */
    public String name;
    public String value;

    /**
     * Constructs a logger attribute with no value.
     * 
     * @param name
     */
    public StringLogAttribute(String name)
    {
        this.name = name;
    }

    /**
     * Constructs a logger attribute for the specified parameters.
     * 
     * @param name
     * @param value
     */
    public StringLogAttribute(String name, String value)
    {
        this(name);
        this.value = value;
    }

    /**
     * @see net.rim.utility.logging.attribute.LogAttribute#appendTo(java.lang.StringBuffer)
     */
    @Override
    public StringBuffer appendTo(StringBuffer sb)
    {
        // A null value prints as NULL, and a null name prints as "null".
        sb.append(name).append(" = ").append(value == null ? "NULL" : value);

        return sb;
    }

    /**
     * @param value
     */
    public void setValue(String value)
    {
        this.value = value;
    }
}
