/*
 * A ByteArrayOutputStream whose backing array can be supplied at construction and read directly.
 */
package net.rim.ippp.transport;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    public ExposedByteArrayOutputStream() {
        super();
    }

    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    public ExposedByteArrayOutputStream(byte buf[], int count) {
        /*
         * Note: the given buffer is shared, not copied
         */
        this.buf = buf;
        this.count = count;
    }

    /**
     * The returned array may be longer than size(); only its first size() bytes hold written data.
     */
    public byte[] getBuffer() {
        return buf;
    }
}
