package net.rim.utility.logging.attribute;

/**
 * Integer Log Attribute with multiple format opetions
 */
public class IntegerLogAttribute extends LogAttribute
{
    public static int DECIMAL = 0;
    public static int HEX = 1;
    public static int OCTAL = 2;
    public static int BINARY = 3;

    protected int type;
    protected String name;
    protected int value;

    public IntegerLogAttribute(String name)
    {
        this(name, 0, DECIMAL);
    }

    public IntegerLogAttribute(String name, int value)
    {
        this.name  = name;
        this.value = value;
        type = DECIMAL;
    }

    public IntegerLogAttribute(String name, int value, int type)
    {
        this(name, value);
        this.type = type;
    }

    /**
     * Appends this Attribute directly to a buffer, so no new String
     * has to be created for the logging.
     *
     * @param buffer the buffer to append this LogAttribute to
     * @return a StringBuilder with this element appended to it
     */
    @Override
    public StringBuilder appendTo2(StringBuilder buffer)
    {
        buffer.append(name).append(" = ");

        // The cases use the numbers the format constants start with, and any other type falls back
        // to decimal. For 255 the output is "0xff", "377", "11111111" or "255".
        switch (type) {

        case 1:
            // Only hex gets a prefix. Negative values print their two's complement bits, so -1
            // becomes "0xffffffff".
            buffer.append("0x").append(Integer.toHexString(this.value));
            break;

        case 2:
            buffer.append(Integer.toOctalString(this.value));
            break;

        case 3:
            buffer.append(Integer.toBinaryString(this.value));
            break;

        case 0:
        default:
            buffer.append(this.value);
            break;

        }

        return buffer;
    }

    /**
     * Updates the value for this element, so the same attribute can be
     * reused instead of creating a new one for every value.
     *
     * @param i the value to update this attribute with
     */
    public void setValue(int i)
    {
        this.value = i;
    }

}
