/*
 * Carries a byte payload framed on the wire by a four-byte big-endian length from writeInt, and
 * reads it so that memory grows only as bytes actually arrive.
 */
package net.rim.ippp.service.gateway.im.common.protocol.packets.records;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayRecord extends BinaryRecord {
    public byte[] payload;

    @Override
    public byte[] toBytes() throws IOException {
        // Returns the bare payload with no length prefix, so it differs from what writeTo emits.
        return payload;
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        final int size = in.readInt();
        payload = readBytes(in, size);
    }

    /**
     * Rejects negative lengths. Lengths up to 8192 are read in one allocation; larger ones are
     * read in 8192-byte pieces, e.g. 20000 reads as 8192, 8192 and 3616, so a large declared
     * length fails at end of stream before the full size is allocated.
     */
    private static byte[] readBytes(DataInputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid payload length: " + size);
        }
        final int chunk = 8192;
        if (size <= chunk) {
            final byte[] bytes = new byte[size];
            in.readFully(bytes);
            return bytes;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        final byte[] buf = new byte[chunk];
        int remaining = size;
        while (remaining > 0) {
            final int n = Math.min(remaining, chunk);
            in.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // A null payload writes nothing, not even a length.
        if (payload != null) {
            out.writeInt(payload.length);
            out.write(payload);
        }
    }
}
