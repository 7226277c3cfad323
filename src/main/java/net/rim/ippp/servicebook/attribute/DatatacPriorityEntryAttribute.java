/*
 * Attribute of type code 3 holding a single priority byte, either given directly or decoded from
 * text.
 */
package net.rim.ippp.servicebook.attribute;

public class DatatacPriorityEntryAttribute extends Attribute2
{

    public DatatacPriorityEntryAttribute(byte value[])
    {
        this.value = value;
    }

    public DatatacPriorityEntryAttribute(String priorityString)
    {
        if(priorityString != null && !priorityString.equals(""))
        {
            value = new byte[1];
            // Byte.decode accepts only -128 to 127, so "200" throws NumberFormatException while
            // "0x7F" gives 127. Null or empty text leaves value null.
            value[0] = Byte.decode(priorityString).byteValue();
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
        return "DatatacPriorityEntry";
    }

    public byte value[];
    public Byte tag;
}
