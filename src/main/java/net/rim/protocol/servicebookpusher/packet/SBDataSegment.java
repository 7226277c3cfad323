/*
 * Builds, at construction, the bytes for one service book field. These are a one-byte tag looked
 * up from the field name, then the length written with MoreEncoding's number encoding, then the
 * value's bytes. Numeric values are stored as their decimal text, not in binary. writeToStream
 * copies the finished bytes out and can be called more than once.
 */
package net.rim.protocol.servicebookpusher.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.utility.formatting.MoreEncoding;

public class SBDataSegment
    {
    
    ByteArrayOutputStream baouts;
    private static Hashtable map = new Hashtable();
    static
        {
        map.put("servicebook.ServiceName", new Integer(0x1));
        map.put("servicebook.UID", new Integer(0x6));
        // UID and GUID share tag 0x6, so both names encode identically.
        map.put("servicebook.GUID", new Integer(0x6));
        map.put("servicebook.ContentIdentifier", new Integer(0x8));
        map.put("servicebook.ApplicationData", new Integer(0x9));
        map.put("servicebook.CompressionMode", new Integer(0xA));
        map.put("servicebook.EncryptionMode", new Integer(0xB));
        map.put("servicebook.CARealm", new Integer(0xC));
        map.put("servicebook.CAAddress", new Integer(0xD));
        map.put("servicebook.CAPort", new Integer(0xE));
        map.put("servicebook.CertificateID", new Integer(0xF));
        map.put("servicebook.ServiceKeyData", new Integer(0x14));
        map.put("servicebook.HandelKeyData", new Integer(0x1E));
        map.put("servicebook.HostRoutingInformation", new Integer(0x28));
        map.put("servicebook.ServiceDescription", new Integer(0x32));
        }
    
    public SBDataSegment(String type, byte value) throws Throwable
        {
        // A byte of 5 becomes the one-character text "5" and -3 becomes "-3", both encoded with
        // the platform's default charset.
        initialize(map(type), new Byte(value).toString().getBytes());
        }
    
    public SBDataSegment(String type, int value) throws Throwable
        {
        initialize(map(type), new Integer(value).toString().getBytes());
        }
    
    public SBDataSegment(String type, String value) throws Throwable
        {
        initialize(map(type), value.getBytes());
        }
    
    private void initialize(int name, byte[] data)
        {
        try
            {
            
            if (data == null)
                {
                throw new NullPointerException(" data is null ");
                }
            baouts = new ByteArrayOutputStream();
            DataOutputStream outs = new DataOutputStream(baouts);
            outs.writeByte(name);
            
            // the service name is written null-terminated
            if (name == 0x1)
                {
                // For a service name "ABC" the output is tag 0x1, a length of 4, the bytes A, B
                // and C, and a trailing 0. The length counts the terminator.
                MoreEncoding.writeMoreEncodedNumber(outs, data.length + 1);
                outs.write(data);
                outs.write(0);
                }
            else
                {
                MoreEncoding.writeMoreEncodedNumber(outs, data.length);
                outs.write(data);
                }
            outs.close();
            }
        catch (Throwable t)
            {
            t.printStackTrace();
            }
        }
    
    /**
     * Unknown names get 0xFF rather than an error. writeByte keeps only the low eight bits of
     * whatever tag it is passed.
     */
    public static int map(String key)
        {
        Integer i = (Integer) map.get(key);
        if (i == null)
            {
            return 0xFF;
            }
        return i.intValue();
        }
    
    /**
     * Writes the same buffered bytes on every call. A null stream throws instead of being ignored.
     */
    public void writeToStream(OutputStream outs) throws Throwable
        {
        if (outs != null)
            {
            baouts.writeTo(outs);
            }
        else
            {
            throw new NullPointerException(" outs is null ");
            }
        }
    }
