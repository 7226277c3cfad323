package net.rim.protocol.gpaklayer.sized;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.utility.formatting.MoreEncoding;

/**
 * The PrefixedPayload models a length prefix upon a payload, dynamically
 * allocating the size of the underlying byte[].
 * 
 * A PrefixedPayload begins with a single prefix byte, followed by a
 * more-encoded length, followed by the payload itself.
 * 
 * @see net.rim.protocol.gpaklayer.sized.SizedPayload
 */
public class PrefixedPayload extends SizedPayload {

    private byte prefix;

    /**
     * Create an empty PrefixedPayload.
     */
    public PrefixedPayload() {
    }

    /**
     * Create a PrefixedPayload from a byte array.
     * 
     * @param b
     *            The byte array.
     * @exception IOException
     *                Typically when the payload read from the buffer is
     *                malformed.
     * 
     * @see net.rim.protocol.gpaklayer.sized.SizedPayload#SizedPayload(byte[])
     */
    public PrefixedPayload(byte[] b) throws IOException {

        super(b);
    }

    @Override
    public byte[] asByteArray() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        writeBody(os);

        os.flush();
        return os.toByteArray();
    }

    /**
     * Return the variability of this payload -- in this case it is always true.
     */
    @Override
    public boolean isVariableLength() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromStream(DataInputStream s) throws IOException {

        // The prefix byte is kept as read and written back unchanged by writeBody; nothing here
        // interprets it.
        prefix = s.readByte();

        // The more-encoded length comes before the body. readBytes rejects a negative length.
        setData(readBytes(s, MoreEncoding.readMoreEncodedNumber(s)));
    }

    /**
     * Uses the same chunked read as BytesPayload: at most 8192 bytes per read, and EOFException if
     * the stream ends early.
     */
    private static byte[] readBytes(DataInputStream s, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid payload length: " + length);
        }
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

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToStream(DataOutputStream s) throws IOException {
        writeBody(s);
    }

    /**
     * Shared by asByteArray and writeToStream so both give one layout: prefix byte, more-encoded
     * data length, then the data. The length always comes from the current data array.
     */
    private void writeBody(OutputStream os) throws IOException {
        os.write(prefix);
        MoreEncoding.writeMoreEncodedNumber(os, getData().length);
        os.write(getData());
    }
}
