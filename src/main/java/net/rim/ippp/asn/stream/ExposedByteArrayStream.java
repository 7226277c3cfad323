/*
 * Extends ByteArrayOutputStream so callers can read its internal buffer directly, or wrap an
 * existing array whose first length bytes count as already written.
 */
package net.rim.ippp.asn.stream;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose underlying buffer is exposed.
 */
public class ExposedByteArrayStream extends ByteArrayOutputStream
{
    public ExposedByteArrayStream()
    {
        super();
    }

    public ExposedByteArrayStream(int size)
    {
        super(size);
    }

    public ExposedByteArrayStream(byte[] buf, int length)
    {
        this.buf = buf;
        this.count = length;
    }

    public byte[] getBuffer()
    {
        return (buf);
    }
}
