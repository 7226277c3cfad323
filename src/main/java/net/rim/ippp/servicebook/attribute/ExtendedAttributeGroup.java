/*
 * Group whose writeTo produces the same layout as AttributeGroup: byte 32, the MoreEncoding number
 * 1, a four-byte big-endian group id, then each attribute's own encoding in insertion order. It
 * inherits the attribute list, the tag stamping and toByteArray, and toByteArray reaches this
 * writeTo.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import net.rim.utility.formatting.MoreEncoding;

public class ExtendedAttributeGroup extends AttributeGroup
{

    public ExtendedAttributeGroup(Byte Groupid)
    {
        super(Groupid);
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        try
        {
            Enumeration e = attributes.elements();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeByte(32);
            MoreEncoding.writeMoreEncodedNumber(dos, 1);
            dos.writeInt(groupId.intValue());
            while(e.hasMoreElements()) 
            {
                Attribute2 a = (Attribute2)e.nextElement();
                a.writeTo(out);
            }
            // The flush pushes out any buffering held by out itself. Failures surface as an
            // IOException that carries the original message.
            out.flush();
        }
        catch(Throwable e)
        {
            throw new IOException(e.getMessage());
        }
    }
}
