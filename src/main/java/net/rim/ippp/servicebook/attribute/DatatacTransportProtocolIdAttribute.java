/*
 * Attribute of type code 10 whose value is a plain list of bytes.
 */
package net.rim.ippp.servicebook.attribute;

public class DatatacTransportProtocolIdAttribute extends Attribute2
{

    public DatatacTransportProtocolIdAttribute(byte value[])
    {
        this.value = value;
    }

    public DatatacTransportProtocolIdAttribute(String protocolString)
    {
        // parseBytes turns each comma-separated field into one byte, so "1,2,0x11" yields 01 02 11
        // with no count prefix. Null or empty text leaves value null, and the attribute is then
        // not written.
        if(protocolString != null && !protocolString.equals(""))
            value = parseBytes(protocolString);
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
        return new Integer(10);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "DatatacTransportProtocolId";
    }

    public byte value[];
    public Byte tag;
}
