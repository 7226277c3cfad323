/*
 * Wraps a byte array as an InputConnection. The first openInputStream creates one stream over the
 * array and later calls return that same stream, so a DataInputStream from openDataInputStream
 * continues where earlier reads stopped; close closes that shared stream.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

public class ByteArrayInputConnection implements InputConnection {

    private byte[] data;
    private InputStream stream;

    public ByteArrayInputConnection(byte[] data) {
        this.data = data;
    }

    @Override
    public InputStream openInputStream() {
        if (stream == null) {
            stream = new ByteArrayInputStream( data );
        }
        return stream;
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream( openInputStream() );
    }

    public void close() {
        try {
            stream.close();
        }
        catch (Throwable e) {
            // The unchecked cast to T is erased at runtime, so a checked exception such as
            // IOException leaves close without a throws clause.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
