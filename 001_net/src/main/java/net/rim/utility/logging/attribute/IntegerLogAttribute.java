package net.rim.utility.logging.attribute;

/**
 * Log attribute holding a named integer value.
 */
public class IntegerLogAttribute extends LogAttribute
{
    /** Value string with number formatted in decimal. */
    public static int FORMAT_DECIMAL = 0;
    /** Value string with number formatted in hex. */
    public static int FORMAT_HEX = 1;
    /** Value string with number formated in octal. */
    public static int FORMAT_OCTAL = 2;
    /** Value string with number formated in binary. */
    public static int FORMAT_BINARY = 3;

    /**
     * Holds one of the FORMAT_ constants; any other value prints as decimal in appendTo.
     */
    public int format;
    public String name;
    public int value;

    /**
     * Constructs a logger attribute with value 0 in decimal format.
     * 
     * @param name
     */
    public IntegerLogAttribute(String name)
    {
        this(name, 0, FORMAT_DECIMAL);
    }

    /**
     * Constructs a logger attribute for the specified parameters.
     * 
     * @param name
     * @param value
     */
    public IntegerLogAttribute(String name, int value)
    {
        this.name = name;
        this.value = value;
        this.format = FORMAT_DECIMAL;
    }

    /**
     * Constructs a logger attribute for the specified parameters.
     * 
     * @param name
     * @param value
     * @param format One of [FORMAT_DECIMAL,FORMAT_HEX,FORMAT_OCTAL,FORMAT_BINARY]
     */
    public IntegerLogAttribute(String name, int value, int format)
    {
        // Sets name and value with a decimal format, then replaces the format with the one given.
        this(name, value);
        this.format = format;
    }

    /**
     * @see net.rim.utility.logging.attribute.LogAttribute#appendTo(java.lang.StringBuffer)
     */
    @Override
    public StringBuffer appendTo(StringBuffer sb)
    {
        sb.append(name).append(" = ");

        // The case labels must stay equal to the FORMAT_ values: 1 hex, 2 octal, 3 binary. Every
        // other value falls to the decimal branch.
        switch (format)
        {
            case 1:
                // Hex, octal and binary print the unsigned two's-complement bits, so -1 gives
                // "0xffffffff". Only hex gets a prefix, so octal 8 prints as "10".
                sb.append("0x").append(Integer.toHexString(value));
                break;
            case 2:
                sb.append(Integer.toOctalString(value));
                break;
            case 3:
                sb.append(Integer.toBinaryString(value));
                break;
            default:
                sb.append(value);
                break;
        }

        return sb;
    }

    /**
     * @param value
     */
    public void setValue(int value)
    {
        this.value = value;
    }

}
