/*
 * Base for wire values that keep their bytes in one array and define equality by their encoded
 * form. Subclasses decode in readFrom, which the stream and byte-array constructors call, and
 * encode in toBytes and writeTo. Because equals compares toBytes output, two instances, even of
 * different subclasses, are equal whenever their encodings match.
 */
package net.rim.ippp.service.gateway.im.common.protocol.packets.values;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryValue
{
    /**
     * Every instance returns this same hash, so equal values always hash alike, as equals
     * requires.
     */
    private static int fixedHashCode = 1000;
    /**
     * Shared by every default-constructed instance until setValue replaces the reference.
     */
    private static byte[] emptyValue = new byte[0];
    private byte[] value;

    public BinaryValue()
    {
        this.value = emptyValue;
    }

    public BinaryValue(byte[] buf) throws IOException
    {
        // Bytes beyond what readFrom consumes are ignored.
        this(new DataInputStream(new ByteArrayInputStream(buf)));
    }

    public BinaryValue(DataInputStream is) throws IOException
    {
        // Runs before the subclass's own field initializers, so a subclass field set in readFrom
        // must have no initializer, or it would be reset afterwards.
        readFrom(is);
    }

    @Override
    public boolean equals(final Object o)
    {
        try 
        {
            if (o instanceof BinaryValue) 
            {
                // Compares the toBytes() output of both objects, which for
                // TypedBytesValue includes its type and length prefix.
                byte[] value = toBytes();
                byte[] value2 = ((BinaryValue)o).toBytes();
                if (value.length == value2.length) 
                {
                    // Walks from the last byte backward; the lengths already match, so every index
                    // is in range for both arrays.
                    for (int i = value.length -1 ; i > -1; i--) 
                        if (value[i] != value2[i])
                            return false;
                    return  true;
                }
                return false;
            }
            return false;
        } 
        catch (Throwable t)
        {
            // Any failure while encoding either side counts as not equal.
            return false;
        }
    }
        
    public byte[] getValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return fixedHashCode;
    }
    
    public abstract boolean isVariableLength();
    public abstract void readFrom(DataInputStream is) throws IOException;
    
    public void setValue(final byte[] value)
    {
        this.value = value;
    }
    
    public abstract byte[] toBytes() throws IOException;

    public abstract void writeTo(DataOutputStream os) throws IOException;
}
