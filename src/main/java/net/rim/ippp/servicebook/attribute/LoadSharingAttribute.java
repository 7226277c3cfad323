/*
 * Attribute of type code 3 carrying one byte, either given directly or decoded from text.
 */
package net.rim.ippp.servicebook.attribute;

public class LoadSharingAttribute extends Attribute2
{

    public LoadSharingAttribute(byte value[])
    {
        this.value = value;
    }

    public LoadSharingAttribute(String valueString)
    {
        if(valueString != null && !valueString.equals(""))
        {
            value = new byte[1];
            // Byte.decode accepts decimal, 0x or # hex, and octal values within -128 to 127, and
            // anything else throws NumberFormatException. Null or empty text leaves value null, so
            // writeTo skips the attribute.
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
        return new Integer(3);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "LoadSharing";
    }

    public byte value[];
    public Byte tag;
}
