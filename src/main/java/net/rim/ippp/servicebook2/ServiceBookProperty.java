/*
 * Encodes one named property into an in-memory buffer as a code byte, a MoreEncoding length and
 * the payload. The constructors map the name to its code through a static table and turn byte and
 * int values into decimal text first. The bytes are built once at construction, and writeTo copies
 * the same buffer to any stream as often as it is called.
 */
package net.rim.ippp.servicebook2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.utility.formatting.MoreEncoding;

public class ServiceBookProperty
{

    public ByteArrayOutputStream buffer;
    /**
     * Names must match exactly and are case-sensitive. UID and GUID share code 6, and getNameCode
     * maps an absent name to 255.
     */
    private static Hashtable nameCodes = new Hashtable();

    static 
    {
        nameCodes.put("servicebook.ServiceName", new Integer(1));
        nameCodes.put("servicebook.UID", new Integer(6));
        nameCodes.put("servicebook.GUID", new Integer(6));
        nameCodes.put("servicebook.ContentIdentifier", new Integer(8));
        nameCodes.put("servicebook.ApplicationData", new Integer(9));
        nameCodes.put("servicebook.CompressionMode", new Integer(10));
        nameCodes.put("servicebook.EncryptionMode", new Integer(11));
        nameCodes.put("servicebook.CARealm", new Integer(12));
        nameCodes.put("servicebook.CAAddress", new Integer(13));
        nameCodes.put("servicebook.CAPort", new Integer(14));
        nameCodes.put("servicebook.CertificateID", new Integer(15));
        nameCodes.put("servicebook.ServiceKeyData", new Integer(20));
        nameCodes.put("servicebook.HandelKeyData", new Integer(30));
        nameCodes.put("servicebook.HostRoutingInformation", new Integer(40));
        nameCodes.put("servicebook.ServiceDescription", new Integer(50));
    }

    public ServiceBookProperty(String s, byte byte0)
        throws Throwable
    {
        // The number is sent as text, so byte -5 becomes the two bytes '-' '5' and not one raw
        // byte.
        encode(getNameCode(s), (new Byte(byte0)).toString().getBytes());
    }

    public ServiceBookProperty(String s, int i)
        throws Throwable
    {
        encode(getNameCode(s), (new Integer(i)).toString().getBytes());
    }

    public ServiceBookProperty(String s, String s1)
        throws Throwable
    {
        encode(getNameCode(s), s1.getBytes());
    }

    /**
     * For service name "Mail" this writes 01, the MoreEncoding length 5, then 4D 61 69 6C 00. For
     * code 12 with "x" it writes 0C, length 1, then 78. The code byte keeps only the low eight
     * bits.
     */
    private void encode(int i, byte abyte0[])
    {
        try
        {
            if(abyte0 == null)
                throw new NullPointerException(" data is null ");
            buffer = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(buffer);
            dataoutputstream.writeByte(i);
            // code 1 (service name) is written null-terminated
            if(i == 1)
            {
                MoreEncoding.writeMoreEncodedNumber(dataoutputstream, abyte0.length + 1);
                dataoutputstream.write(abyte0);
                dataoutputstream.write(0);
            } else
            {
                MoreEncoding.writeMoreEncodedNumber(dataoutputstream, abyte0.length);
                dataoutputstream.write(abyte0);
            }
            dataoutputstream.close();
        }
        catch(Throwable throwable)
        {
            // Failures are printed and not rethrown, so the constructor still returns. buffer is
            // assigned only after the null check on the data passes.
            throwable.printStackTrace();
        }
    }

    public static int getNameCode(String s)
    {
        // Hashtable.get throws NullPointerException for a null name.
        Integer integer = (Integer)nameCodes.get(s);
        if(integer == null)
            return 255;
        else
            return integer.intValue();
    }

    public void writeTo(OutputStream outputstream)
        throws Throwable
    {
        // A null stream throws NullPointerException and nothing is written.
        if(outputstream != null)
            buffer.writeTo(outputstream);
        else
            throw new NullPointerException(" outs is null ");
    }

}
