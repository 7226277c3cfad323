/*
 * Attribute of type code 4 holding one byte.
 */
package net.rim.ippp.servicebook.attribute;

public class MobitexHpidAttribute extends Attribute2
{

    public MobitexHpidAttribute(byte value[])
    {
        this.value = value;
    }

    public MobitexHpidAttribute(String hpidString)
    {
        if(hpidString != null && !hpidString.equals(""))
        {
            value = new byte[1];
            // Byte.decode rejects values outside -128 to 127 with NumberFormatException, and
            // "0x10" gives 16. Null or empty text leaves value null, so the attribute is not
            // written.
            value[0] = Byte.decode(hpidString).byteValue();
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
        return new Integer(4);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "MobitexHPID";
    }

    public byte value[];
    public Byte tag;
}
