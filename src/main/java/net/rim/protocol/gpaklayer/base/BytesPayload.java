/*
 * Reads and writes a byte array framed by a 4-byte big-endian length prefix. readFromStream
 * replaces the stored array with what it reads, writeToStream emits the prefix followed by the
 * bytes, and getBytes returns the stored array itself.
 */
package net.rim.protocol.gpaklayer.base;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class BytesPayload extends Payload {

    protected byte[] bytes;

    /**
     * Returns the bytes associated with this Payload.
     * 
     * @return The bytes internal to this Payload instance.
     */
    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public void readFromStream(DataInputStream s) throws IOException {

        // 4-byte length prefix
        int length = s.readInt();
        bytes = readBytes(s, length);
    }

    private static byte[] readBytes(DataInputStream s, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid payload length: " + length);
        }
        // Reading in chunks of at most 8192 bytes keeps a large declared length from allocating
        // the whole array up front; a stream that ends early throws EOFException.
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = s.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public void writeToStream(DataOutputStream s) throws IOException {

        // When bytes is null, nothing is written, not even a length.
        if (bytes != null) {
            s.writeInt(bytes.length);
            s.write(bytes);
        }
    }
}
