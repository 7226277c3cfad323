package net.rim.protocol.gpaklayer.sized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The IntegerPayload models a fixed four-byte, big-endian integer payload.
 * 
 * @see net.rim.protocol.gpaklayer.sized.SizedPayload
 */
public class IntegerPayload extends SizedPayload {

    /**
     * Create an empty IntegerPayload.
     */
    public IntegerPayload() {
    }

    /**
     * Instantiate from a byte[].
     * 
     * @param b
     *            The byte[].
     * @exception IOException
     *                If the read fails.
     */
    public IntegerPayload(byte[] b) throws IOException {
        super(b);
    }

    /**
     * Instantiate by reading from a DataInputStream.
     * 
     * @param t
     *            The DataInputStream to read from.
     * @exception IOException
     *                That which may result from the read.
     */
    public IntegerPayload(DataInputStream t) throws IOException {
        super(t);
    }

    /**
     * Instantiate from an Integer.
     * 
     * @param i
     *            The Integer value.
     */
    public IntegerPayload(Integer i) {
        // i must be non-null. Stored big-endian: 0x01020304 becomes {1, 2, 3, 4}, and -1 becomes
        // four 0xFF bytes.
        int v = i.intValue();
        byte[] b = new byte[4];

        b[0] = (byte) ((v >>> 24) & 0xFF);
        b[1] = (byte) ((v >>> 16) & 0xFF);
        b[2] = (byte) ((v >>> 8) & 0xFF);
        b[3] = (byte) ((v >>> 0) & 0xFF);

        setData(b);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] asByteArray() {
        // Returns the data array itself, so the wire form is exactly the four data bytes.
        return getData();
    }

    /**
     * Return the variability of this payload -- in this case it is always
     * false.
     * 
     * @return False.
     */
    @Override
    public boolean isVariableLength() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromStream(DataInputStream s) throws IOException {
        // A new four-byte array is set before filling, so an array handed out earlier is not
        // overwritten. readFully throws EOFException if fewer than four bytes remain.
        setData(new byte[4]);
        s.readFully(getData());
    }

    @Override
    public String toString() {
        byte[] b = getData();
        // Needs four bytes of data; the empty array from the no-argument constructor makes this
        // throw. The & 0xFF stops sign extension, so {0xFF, 0xFF, 0xFF, 0xFE} gives -2.
        int i = ((b[3] & 0xFF) << 0);
        i = i | ((b[2] & 0xFF) << 8);
        i = i | ((b[1] & 0xFF) << 16);
        i = i | ((b[0] & 0xFF) << 24);
        return String.valueOf(i);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToStream(DataOutputStream s) throws IOException {
        // Writes exactly four bytes, so data must hold at least that many.
        s.write(getData(), 0, 4);
    }
}
