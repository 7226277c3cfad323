/*
 * Attribute of type code 20 holding a count byte and a list of 16-bit port numbers built from
 * comma-separated text.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class GprsUdpPortsAttribute extends Attribute2
{

    public GprsUdpPortsAttribute(byte value[])
    {
        this.value = value;
    }

    public GprsUdpPortsAttribute(String portString)
        throws Throwable
    {
        if(portString != null && !portString.equals(""))
        {
            int ports[] = parseInts(portString);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try
            {
                // The count byte is half the number of ports, using integer division. So
                // "5000,5001" writes 01, then 13 88 13 89, five bytes in all. Null or empty text
                // leaves value null.
                dos.writeByte(ports.length / 2);
                for(int x = 0; x < ports.length; x++)
                    dos.writeShort(ports[x]);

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
        return new Integer(20);
    }

    public void setTag(Byte tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return "GPRSUDPPorts";
    }

    public byte value[];
    public Byte tag;
}
