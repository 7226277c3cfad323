/*
 * Attribute of type code 2 holding a name as zero-terminated bytes.
 */
package net.rim.ippp.servicebook.attribute;

public class NetworkNameAttribute extends Attribute2
{

    public NetworkNameAttribute(byte value[])
    {
        this.value = value;
    }

    public NetworkNameAttribute(String valueString)
    {
        if(valueString != null && !valueString.equals(""))
        {
            // Bytes come from the platform default charset and one zero byte is appended, so "net"
            // becomes 6E 65 74 00. Null or empty text leaves value null.
            byte nameBytes[] = valueString.getBytes();
            value = new byte[nameBytes.length + 1];
            System.arraycopy(nameBytes, 0, value, 0, nameBytes.length);
            value[nameBytes.length] = 0;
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
        return new Integer(2);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "NetworkName";
    }

    public byte value[];
    public Byte tag;
}
