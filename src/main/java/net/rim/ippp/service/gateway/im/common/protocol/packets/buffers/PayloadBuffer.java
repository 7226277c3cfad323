/*
 * Holds a raw byte array that is read from a stream up to what the stream reports as ready and
 * written back with no length prefix; getBuffer and peekBuffer both return the same array
 * reference.
 */
package net.rim.ippp.service.gateway.im.common.protocol.packets.buffers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PayloadBuffer 
{
    private byte[] buffer;
    
    public PayloadBuffer()
    {
        // Starts with an empty array so writeTo writes nothing instead of failing.
        setBuffer(new byte[0]);
    }
    
    public PayloadBuffer(byte[] buffer)
    {
        setBuffer(buffer);
    }
    
    public byte[] getBuffer()
    {
        return buffer;
    }
    
    public void setBuffer(final byte[] buffer)
    {
        this.buffer = buffer;
    }
    
    public byte[] peekBuffer()
    {
        return buffer;
    }
    
    public void readFrom(DataInputStream is) throws IOException
    {
        // The array is sized from available(), so only the bytes ready at this moment are
        // consumed; for an in-memory stream that is everything left.
        buffer = new byte[is.available()];
        is.readFully(buffer);
    }
    
    public void writeTo(DataOutputStream os) throws IOException
    {
        os.write(getBuffer());
    }
}
