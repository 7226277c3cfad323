package net.rim.protocol.gpaklayer.sized;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The SizedPayload abstraction identifies entities that can be read from or
 * written to a stream.
 * 
 * <P>
 * This class has a single byte[] mapped by the field "data". This class is
 * abstract, and provides two methods for persisting and marshalling its
 * contents. The "readFromStream" method allows the in-place reading of the
 * instance from a stream while "writeToStream" should be implemented to persist
 * its contents.
 */
public abstract class SizedPayload {

    /**
     * Every instance returns this constant from hashCode, so hashCode agrees with equals however
     * the data compares. Hash tables keyed by payloads keep them all in one bucket.
     */
    private static int HASH_CODE = 1000;

    /**
     * Shared zero-length array, used as the data of every instance made by the no-argument
     * constructor.
     */
    private static byte[] EMPTY = new byte[0];

    private byte[] data;

    /**
     * Create an empty SizedPayload.
     */
    public SizedPayload() {
        data = EMPTY;
    }

    /**
     * Create a SizedPayload from a byte array.
     * 
     * @param b
     *            The byte array.
     */
    public SizedPayload(byte[] b) throws IOException {
        // Wraps the array in a stream and hands it to the stream constructor, which reads through
        // the subclass's readFromStream.
        this(new DataInputStream(new ByteArrayInputStream(b)));
    }

    /**
     * Return the byte array representing this payload.
     * 
     * @return The byte array representing this payload.
     */
    public abstract byte[] asByteArray() throws IOException;

    /**
     * A SizedPayload is equal to another SizedPayload whose byte array
     * representation matches this payload's data array.
     * 
     * @param o
     *            The object to test against
     * 
     * @return True, if equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Compares this payload's data with the other's asByteArray(), not with its data. Any
        // Throwable, including one from asByteArray, counts as not equal.
        boolean rval = true;
        try {
            if (!(o instanceof SizedPayload)) {
                rval = false;
            } else {
                byte[] that = ((SizedPayload) o).asByteArray();
                if (data.length != that.length) {
                    rval = false;
                } else {
                    // Scans from the last byte down; the order does not change the result.
                    for (int i = data.length - 1; i > -1; i--) {
                        if (data[i] != that[i]) {
                            rval = false;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            rval = false;
        }
        return rval;
    }

    /**
     * Get the data array.
     * 
     * @return The data array.
     */
    protected byte[] getData() {
        return data;
    }

    /**
     * Return the hash code, which is the same for all instances.
     * 
     * @return The hash code.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return HASH_CODE;
    }

    /**
     * Returns whether this payload is of variable length.
     * 
     * @return True, if variably sized, false otherwise.
     */
    public abstract boolean isVariableLength();

    /**
     * Set the array that this payload will use internally.
     * 
     * @param b
     *            The byte array for this instance to use.
     */
    protected void setData(byte[] b) {
        data = b;
    }

    /**
     * Create a SizedPayload by reading it from a stream.
     */
    public SizedPayload(DataInputStream d) throws IOException {
        // readFromStream runs before the subclass constructor body and its field initializers.
        // Overrides must not rely on subclass fields being set yet.
        readFromStream(d);
    }

    /**
     * Read this instance from a stream.
     * 
     * @param t
     *            The stream to read from.
     */
    public abstract void readFromStream(DataInputStream t) throws IOException;

    /**
     * write this instance to a stream.
     * 
     * @param o
     *            The stream to write to.
     */
    public abstract void writeToStream(DataOutputStream o) throws IOException;
}
