/*
 * Attribute of type code 19 holding five quality-of-service bytes decoded from comma-separated
 * text.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

public class GprsQosAttribute extends Attribute2
{

    public GprsQosAttribute(byte value[])
    {
        this.value = value;
    }

    public GprsQosAttribute(String qosString)
    {
        if(qosString != null && !qosString.equals(""))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringTokenizer st = new StringTokenizer(qosString, ",");
            // Only exactly five fields are decoded, each with Byte.decode in the range -128 to
            // 127. Any other count leaves baos empty, so value becomes a zero-length array rather
            // than null, and writeTo still emits the type, the tag and a length of 0.
            if(st.countTokens() == 5)
            {
                for(int x = 0; x < 5; x++)
                    baos.write(Byte.decode(st.nextToken()).byteValue());

            }
            value = baos.toByteArray();
        }
    }

    public byte[] getValue()
    {
        return value;
    }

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
        return new Integer(19);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "GPRSQos";
    }

    public byte value[];
    public Byte tag;
}
