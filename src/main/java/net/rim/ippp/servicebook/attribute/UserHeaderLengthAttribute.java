/*
 * Attribute of type code 7 holding one int, decoded from text, as four big-endian bytes.
 */
package net.rim.ippp.servicebook.attribute;

public class UserHeaderLengthAttribute extends Attribute2
{

    public UserHeaderLengthAttribute(byte value[])
    {
        this.value = value;
    }

    public UserHeaderLengthAttribute(String headerString)
    {
        if(headerString != null && !headerString.equals(""))
        {
            value = new byte[4];
            int intValue = Integer.decode(headerString).intValue();
            // Bytes go most significant first, so "300" (0x12C) gives 00 00 01 2C. Null or empty
            // text leaves value null, and non-numeric or out-of-range text throws
            // NumberFormatException from Integer.decode.
            value[0] = (byte)(intValue >>> 24 & 0xff);
            value[1] = (byte)(intValue >>> 16 & 0xff);
            value[2] = (byte)(intValue >>> 8& 0xff);
            value[3] = (byte)(intValue >>> 0& 0xff);
        }
    }

    public byte[] getValue()
    {
        return value;
    }

    public Byte getTag()
    {
        return tag;
    }

    public Integer getTypeCode()
    {
        return new Integer(7);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "DatatacUserHeaderLength";
    }

    public byte value[];
    public Byte tag;
}
