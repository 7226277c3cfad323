/*
 * Attribute of type code 6 holding one int as four big-endian bytes.
 */
package net.rim.ippp.servicebook.attribute;

public class MobitexRadioNetworkIdAttribute extends Attribute2
{

    public MobitexRadioNetworkIdAttribute(byte value[])
    {
        this.value = value;
    }

    public MobitexRadioNetworkIdAttribute(String rniString)
    {
        if(rniString != null && !rniString.equals(""))
        {
            value = new byte[4];
            int intValue = Integer.decode(rniString).intValue();
            // Each shift moves one byte of the int into the low eight bits and the mask keeps it,
            // most significant byte first. "0x01020304" gives 01 02 03 04, and "-1" gives FF FF FF
            // FF. Integer.decode throws NumberFormatException for text outside the int range.
            value[0] = (byte)(intValue >>> 24 & 0xff);
            value[1] = (byte)(intValue >>> 16 & 0xff);
            value[2] = (byte)(intValue >>> 8 & 0xff);
            value[3] = (byte)(intValue >>> 0 & 0xff);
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
        return new Integer(6);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "MobitexRadioNetworkId";
    }

    public byte value[];
    public Byte tag;
}
