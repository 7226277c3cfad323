/*
 * Base type for service-book attributes that each hold a byte value, a type code and a tag byte.
 * Subclasses build their value from text, often through parseBytes or parseInts. AttributeGroup
 * assigns the tag through setTag before it calls writeTo. writeTo emits the type code, then the
 * tag unless it is 48, then a MoreEncoding length and the value bytes.
 */
package net.rim.ippp.servicebook.attribute;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.utility.formatting.MoreEncoding;

public abstract class Attribute2
{

    public Attribute2()
    {
    }

    public abstract byte[] getValue();

    public abstract Byte getTag();

    public abstract Integer getTypeCode();

    public abstract void setTag(Byte byte0);

    public abstract String getName();

    /**
     * Splits on commas and skips empty fields, then decodes each field with Integer.decode, so
     * decimal, 0x or # hex and leading-zero octal all work. byteValue keeps only the low eight
     * bits, so "0x1FF" becomes -1. Fields are not trimmed, so " 2" throws NumberFormatException.
     */
    public byte[] parseBytes(String s)
        throws NumberFormatException
    {
        StringTokenizer st = new StringTokenizer(s, ",");
        byte tmpArray[] = new byte[st.countTokens()];
        for(int x = 0; st.hasMoreTokens(); x++)
        {
            String tmpStr = st.nextToken();
            try
            {
                tmpArray[x] = Integer.decode(tmpStr).byteValue();
            }
            catch(NumberFormatException nfe)
            {
                nfe.fillInStackTrace();
                throw nfe;
            }
        }

        return tmpArray;
    }

    /**
     * Splits and decodes the same way as parseBytes but keeps the full int, so "1,0x10" yields {1,
     * 16}.
     */
    public int[] parseInts(String s)
        throws NumberFormatException
    {
        StringTokenizer st = new StringTokenizer(s, ",");
        int tmpArray[] = new int[st.countTokens()];
        for(int x = 0; st.hasMoreTokens(); x++)
        {
            String tmpStr = st.nextToken();
            try
            {
                tmpArray[x] = Integer.decode(tmpStr).intValue();
            }
            catch(NumberFormatException nfe)
            {
                nfe.fillInStackTrace();
                throw nfe;
            }
        }

        return tmpArray;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        try
        {
            DataOutputStream dos = new DataOutputStream(out);
            byte value[] = getValue();
            // A null value, which the string constructors leave on null or empty text, makes the
            // whole attribute vanish from the output instead of writing a zero length.
            if(value != null)
            {
                dos.writeByte(getTypeCode().intValue());
                // a tag of 48 is not written
                int tag = getTag().intValue();
                if(tag != 48)
                    dos.writeByte(tag);
                MoreEncoding.writeMoreEncodedNumber(dos, value.length);
                dos.write(value);
            }
        }
        catch(Throwable t)
        {
            // Any failure is rethrown as an IOException that carries only the message, including a
            // NullPointerException from a tag that was never set.
            throw new IOException(t.getMessage());
        }
    }
}
