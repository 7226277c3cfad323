/*
 * Attribute of type code 9 whose value is a count byte followed by each id as a four-byte
 * big-endian int, taken either as ready bytes or from comma-separated text.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DatatacNetworkIdListAttribute extends Attribute2
{

    public DatatacNetworkIdListAttribute(byte value[])
    {
        this.value = value;
    }

    /**
     * Null or empty text leaves value null, so writeTo emits nothing. "1,0x10" gives 01 00000001
     * 00000010, nine bytes in all, and a bad id throws NumberFormatException from parseInts.
     */
    public DatatacNetworkIdListAttribute(String idString)
        throws Throwable
    {
        if(idString != null && !idString.equals(""))
        {
            int ids[] = parseInts(idString);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try
            {
                // writeByte keeps only the low eight bits of the count.
                dos.writeByte(ids.length);
                for(int x = 0; x < ids.length; x++)
                    dos.writeInt(ids[x]);

                dos.close();
                value = baos.toByteArray();
            }
            catch(Throwable t)
            {
                t.fillInStackTrace();
                throw t;
            }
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
        return new Integer(9);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "DatatacNetworkIdList";
    }

    public byte value[];
    public Byte tag;
}
