/*
 * Attribute of type code 5 whose value is a count byte followed by each comma-separated number as
 * a four-byte big-endian int.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class MobitexFstAttribute extends Attribute2
{

    public MobitexFstAttribute(byte[] value)
    {
        this.value = value;
    }

    public MobitexFstAttribute(String bankString)
        throws Throwable
    {
        if(bankString != null && !bankString.equals(""))
        {
            // A bad field throws NumberFormatException from parseInts before any stream is
            // created. Null or empty text leaves value null.
            int banks[] = parseInts(bankString);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try
            {
                // For "7,8" the result is 02 00000007 00000008, nine bytes. Only the low eight
                // bits of the count are kept.
                dos.writeByte(banks.length);
                for(int x = 0; x < banks.length; x++)
                    dos.writeInt(banks[x]);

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
        return new Integer(5);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "MobitexFst";
    }

    public byte value[];
    public Byte tag;
}
