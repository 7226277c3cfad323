/*
 * Holds a byte array of no fixed layout, taken as given or read from a stream. getData and
 * getContent return the same array, and writeTo writes all of it.
 */
package net.rim.ippp.core.base.services.transport.codec.fields.raw;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RawBytes {
    private byte[] data;

    public RawBytes() {
        setData(new byte[0]);
    }

    public RawBytes(byte[] b) {
        setData(b);
    }

    public byte[] getData() {
        return data;
    }

    public void readFrom(InputStream stream) throws IOException {
        DataInputStream ds = new DataInputStream(stream);
        // The size comes from available(), so only the bytes the stream reports as ready now are
        // read, such as the remainder of a ByteArrayInputStream.
        data = new byte[ds.available()];
        ds.readFully(data);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getContent() {
        return data;
    }

    @Override
    public String toString() {
        return "";
    }

    public void writeTo(OutputStream stream) throws IOException {
        stream.write(this.getData());
    }
}
