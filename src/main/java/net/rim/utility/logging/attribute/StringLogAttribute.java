package net.rim.utility.logging.attribute;

/**
 * String logging to append to the logging variables
 */
public class StringLogAttribute extends LogAttribute
{
    /**
     * The name of the value being logged (for the log)
     */
    String name;

    /**
     * Stays null until set and is printed as NULL. Package access lets QuatedStringLogAttribute
     * read both fields.
     */
    String value;

    /**
     * Creates an instance of a String Log Attribute.
     * No value will be set.
     *
     * @param name name/label associated with this value
     */
    public StringLogAttribute(String name)
    {
        this.name = name;
    }

    /**
     * Creates an instance of a String Log Attribute.
     *
     * @param name name/label associated with this value
     * @param value the current value of this attribute
     */
    public StringLogAttribute(String name, String value)
    {
        this(name);
        this.value = value;
    }

    /**
     * Appends this Attribute directly to a buffer, so no new String
     * has to be created for the logging.
     *
     * @param buffer the buffer to be appended to
     * @return a StringBuilder with this object appended to it
     */
    @Override
    public StringBuilder appendTo2(StringBuilder buffer)
    {
        // A null value prints as NULL and a null name as "null", for example "id = NULL".
        buffer.append(name).append(" = ").append((value == null ? "NULL" : value));

        return buffer;
    }

    /**
     * Updates the value for this element, so the same attribute can be
     * reused instead of creating a new one for every value.
     *
     * @param v the value to update this attribute with
     */
    public void setValue(String v)
    {
        // Lets one instance be reused, and the new value shows on the next append.
        this.value = v;
    }

}
