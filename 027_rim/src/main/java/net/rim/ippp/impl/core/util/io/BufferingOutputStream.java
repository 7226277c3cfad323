package net.rim.ippp.impl.core.util.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes everything written on to the wrapped stream and keeps a copy of it, so that what was sent
 * can be read back afterwards with toByteArray.
 */
public class BufferingOutputStream extends FilterOutputStream {

    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

    public BufferingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        copy.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        copy.write(b, off, len);
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return copy.toByteArray();
    }
}
