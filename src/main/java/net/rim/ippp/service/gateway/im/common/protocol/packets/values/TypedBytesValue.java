/*
 * Encodes bytes tagged with a one-byte type as the type, then a length written with MoreEncoding,
 * then the bytes, and readFrom reverses this. toBytes and writeTo both go through writeEncoded, so
 * the in-memory form used by equals matches the stream form exactly.
 */
package net.rim.ippp.service.gateway.im.common.protocol.packets.values;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.utility.formatting.MoreEncoding;

public class TypedBytesValue extends BinaryValue
{
    /**
     * Set only by readFrom. It has no initializer, so a value read during superclass construction
     * survives; a default-constructed instance carries type 0.
     */
    private byte type;

    public TypedBytesValue()
    {
        super();
    }

    public TypedBytesValue(byte[] buf) throws IOException
    {
        super(buf);
    }

    @Override
    public byte[] toBytes() throws IOException
    {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        writeEncoded(bout);
        bout.flush();

        return bout.toByteArray();
    }

    @Override
    public boolean isVariableLength()
    {
        return true;
    }

    @Override
    public void readFrom(DataInputStream is) throws IOException
    {
        type = is.readByte();
        final int size = MoreEncoding.readMoreEncodedNumber(is);
        // The length comes from the stream, so readBytes checks it and reads it in pieces before
        // it is stored.
        setValue(readBytes(is, size));
    }

    /**
     * Negative lengths fail. Up to 8192 bytes are read in one go; larger lengths are read in
     * 8192-byte steps, e.g. 10000 as 8192 then 1808, so memory grows only with bytes actually
     * received.
     */
    private static byte[] readBytes(DataInputStream is, int size) throws IOException
    {
        if (size < 0)
        {
            throw new IOException("Invalid value length: " + size);
        }
        final int chunk = 8192;
        if (size <= chunk)
        {
            final byte[] bytes = new byte[size];
            is.readFully(bytes);
            return bytes;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        final byte[] buf = new byte[chunk];
        int remaining = size;
        while (remaining > 0)
        {
            final int n = Math.min(remaining, chunk);
            is.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public void writeTo(DataOutputStream os) throws IOException
    {
        writeEncoded(os);
    }

    private void writeEncoded(OutputStream os) throws IOException
    {
        // OutputStream.write(int) keeps the low eight bits, so a negative type byte round-trips
        // unchanged.
        os.write(type);
        MoreEncoding.writeMoreEncodedNumber(os, getValue().length);
        os.write(getValue());
    }

}
