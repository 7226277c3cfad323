/*
 * Writes every byte both to the wrapped stream and to an in-memory buffer, so the full output can
 * later be read back through getCapturedBytes. Each write reaches the buffer first, so bytes are
 * captured even if the wrapped write throws.
 */
package net.rim.utility.streaming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends OutputStream {

    ByteArrayOutputStream captured;
    OutputStream out;
    
    public TeeOutputStream(OutputStream out) {
        this.out = out;
        captured = new ByteArrayOutputStream();
    }
    
    public void write(byte[] bytes, int i, int j) throws IOException {
        captured.write(bytes,i,j);
        out.write(bytes, i, j);
    }
    public void write(byte[] bytes) throws IOException {
        captured.write(bytes);
        out.write(bytes);
    }
    public void write(int i) throws IOException {
        captured.write(i);
        out.write(i);
    }
    
    public byte[] getCapturedBytes() {
        return captured.toByteArray();
    }

    public void flush() throws IOException {
        captured.flush();
        out.flush();
    }

    public void close() throws IOException {
        // Only the wrapped stream is closed, so the captured bytes stay readable.
        out.close();
    }
}
