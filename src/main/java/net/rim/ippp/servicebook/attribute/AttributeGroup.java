/*
 * Collects attributes under one group id and writes them as a block. addAttribute stamps each
 * attribute with the group id as its tag, so a group id of 48 makes every member attribute omit
 * its tag byte. writeTo emits a header and then lets each attribute append its own bytes, and
 * toByteArray runs the same writing into memory.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.utility.formatting.MoreEncoding;

public class AttributeGroup
{

    public AttributeGroup(Byte groupId)
    {
        this.groupId = groupId;
        attributes = new Vector();
    }

    /**
     * Null is ignored, and an attribute added twice is written twice.
     */
    public void addAttribute(Attribute2 attribute)
    {
        if(attribute != null)
        {
            attributes.addElement(attribute);
            attribute.setTag(groupId);
        }
    }

    public byte[] toByteArray()
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeTo(baos);
        byte result[];
        try
        {
            result = baos.toByteArray();
        }
        finally
        {
            baos.close();
        }
        return result;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        try
        {
            Enumeration e = attributes.elements();
            DataOutputStream dos = new DataOutputStream(out);
            // The header is byte 32, the MoreEncoding number 1, then the group id as a four-byte
            // big-endian int, so id 5 gives 00 00 00 05. DataOutputStream passes each write
            // straight through, so the header reaches out before the attributes, which follow in
            // insertion order.
            dos.writeByte(32);
            MoreEncoding.writeMoreEncodedNumber(dos, 1);
            dos.writeInt(groupId.intValue());
            while(e.hasMoreElements()) 
            {
                Attribute2 a = (Attribute2)e.nextElement();
                a.writeTo(out);
            }
            out.flush();
        }
        catch(Throwable e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public Vector attributes;
    public Byte groupId;
}
