/*
 * Attribute of type code 1 holding a single byte.
 */
package net.rim.ippp.servicebook.attribute;

public class WirelessNetworkAttribute extends Attribute2
{

    public WirelessNetworkAttribute(byte value[])
    {
        this.value = value;
    }

    public WirelessNetworkAttribute(String valueString)
    {
        if(valueString != null && !valueString.equals(""))
        {
            value = new byte[1];
            // Byte.decode takes decimal, hex or octal text within -128 to 127 and throws
            // NumberFormatException otherwise. Null or empty text leaves value null, and the
            // attribute is then not written.
            value[0] = Byte.decode(valueString).byteValue();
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
        return new Integer(1);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "WirelessNetwork";
    }

    public byte value[];
    public Byte tag;
}
