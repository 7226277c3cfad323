/*
 * Attribute of type code 18 holding an access point name as a zero-terminated byte string.
 */
package net.rim.ippp.servicebook.attribute;

public class GprsApnAttribute extends Attribute2
{

    public GprsApnAttribute(byte value[])
    {
        this.value = value;
    }

    public GprsApnAttribute(String valueString)
        throws Throwable
    {
        if(valueString != null && !valueString.equals(""))
        {
            // getBytes uses the platform default charset, so "abc" becomes 61 62 63 00, four
            // bytes. Null or empty text leaves value null.
            byte apnArray[] = valueString.getBytes();
            value = new byte[apnArray.length + 1];
            System.arraycopy(apnArray, 0, value, 0, apnArray.length);
            value[apnArray.length] = 0;
        }
    }

    public byte[] getValue()
    {
        return value;
    }

    /**
     * Throws NullPointerException when no value was set.
     */
    public Integer getLength()
    {
        return new Integer(value.length);
    }

    public Byte getTag()
    {
        return tag;
    }

    public Integer getTypeCode()
    {
        return new Integer(18);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "GPRSAPN";
    }

    public byte value[];
    public Byte tag;
}
