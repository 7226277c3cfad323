/*
 * Holds a three-byte packet address and converts it between an int, a stream or byte array, raw
 * bytes and dotted hex text. The stream and byte-array constructors read exactly three bytes, and
 * the int constructor keeps the low 24 bits. equals and hashCode compare the bytes. writeTo always
 * emits the first three bytes, so serializing needs data of at least three bytes.
 */
package net.rim.ippp.core.base.services.transport.codec.fields.address;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketAddress {
    private byte[] data;

    public PacketAddress() {
        setData(new byte[0]);
    }

    public PacketAddress(byte[] b) throws IOException {
        this(new ByteArrayInputStream(b));
    }

    public PacketAddress(InputStream stream) throws IOException {
        readFrom(stream);
    }

    public PacketAddress(Integer i) throws IOException {
        int address = i.intValue();
        // Stores the low 24 bits big-endian, so 0x12345678 becomes 34 56 78 and the top byte is
        // dropped.
        byte[] data = new byte[3];
        data[0] = (byte) ((address >>> 16) & 0xFF);
        data[1] = (byte) ((address >>> 8) & 0xFF);
        data[2] = (byte) ((address >>> 0) & 0xFF);
        setData(data);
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

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof PacketAddress) {
                PacketAddress p = (PacketAddress) obj;
                // The other address is compared through its serialized three bytes, not its raw
                // array.
                byte[] c = p.toBytes();

                if (data.length == c.length) {
                    // Compares from the last byte down; the order does not change the result.
                    for (int i = data.length - 1; i > -1; i--) {
                        if (data[i] != c[i]) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable t) {
            // Any exception while serializing the other address, such as one holding fewer than
            // three bytes, makes the result unequal.
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: built from the first three bytes.
        int h = 1;
        for (int i = 0; i < data.length && i < 3; i++) {
            // Uses at most three bytes, matching the three bytes that equals compares.
            h = 31 * h + data[i];
        }
        return h;
    }

    public byte[] getData() {
        return data;
    }

    public void readFrom(InputStream stream) throws IOException {
        DataInputStream ds = new DataInputStream(stream);
        byte[] data = new byte[3];
        // readFully blocks until three bytes arrive and throws EOFException if the stream ends
        // first.
        ds.readFully(data, 0, 3);
        setData(data);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void writeTo(OutputStream stream) throws IOException {
        stream.write(this.getData(), 0, 3);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Writes each byte as unsigned lowercase hex without padding, so 0A 01 FF gives
            // "a.1.ff".
            buffer.append(Integer.toHexString(((int) data[i]) & 0xFF)).append(
                    '.');
        }
        // Removes the dot left after the last byte.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }
}
