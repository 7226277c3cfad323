/*
 * Wraps a fixed three-byte field with the same layout rules as PacketAddress. Reading takes
 * exactly three bytes, the int constructor keeps the low 24 bits in big-endian order, and writing
 * emits the first three bytes. toString returns an empty string.
 */
package net.rim.ippp.core.base.services.transport.codec.fields.block;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreeByteBlock {
    private byte[] data;

    public ThreeByteBlock() {
        setData(new byte[0]);
    }

    public ThreeByteBlock(byte[] b) throws IOException {
        this(new ByteArrayInputStream(b));
    }

    public ThreeByteBlock(int i) throws IOException {
        byte[] data = new byte[3];
        // For example, 0x00ABCDEF becomes AB CD EF; bits above the low 24 are lost.
        data[0] = (byte) ((i >>> 16) & 0xFF);
        data[1] = (byte) ((i >>> 8) & 0xFF);
        data[2] = (byte) ((i >>> 0) & 0xFF);
        setData(data);
    }

    public ThreeByteBlock(InputStream stream) throws IOException {
        readFrom(stream);
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeTo(stream);

        try {
            return stream.toByteArray();
        } finally {
            stream.close();
        }
    }

    public byte[] getData() {
        return data;
    }

    public void readFrom(InputStream stream) throws IOException {
        DataInputStream ds = new DataInputStream(stream);
        // The new array is installed before reading, so an EOFException leaves the block
        // zero-filled or partly filled.
        setData(new byte[3]);
        ds.readFully(getData());
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "";
    }

    public void writeTo(OutputStream stream) throws IOException {
        // Needs data of at least three bytes, and writes only the first three.
        stream.write(this.getData(), 0, 3);
    }
}
