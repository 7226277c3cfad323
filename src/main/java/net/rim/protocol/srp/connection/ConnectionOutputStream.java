/*
 * Adapts a ContactStore to java.io.OutputStream by forwarding each call to the wrapped store,
 * which SrpConnection supplies as itself. Unlike the input wrapper, no method here is
 * synchronized, so any ordering between writer threads must come from the store.
 */
package net.rim.protocol.srp.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class ConnectionOutputStream extends OutputStream {
    protected ContactStore wrappedStream;

    public ConnectionOutputStream(ContactStore iobj) {
        this.wrappedStream = iobj;
    }

    @Override
    public void close() throws IOException {
        this.wrappedStream.close();
    }

    @Override
    public void flush() throws InterruptedIOException {
        this.wrappedStream.flush();
    }

    @Override
    public void write(byte[] b) throws InterruptedIOException {
        // Sent as the full range 0..length; a null array throws NullPointerException here before
        // the store is reached.
        wrappedStream.write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws InterruptedIOException {
        wrappedStream.write(b, off, len);
    }

    @Override
    public void write(int b) throws InterruptedIOException {
        wrappedStream.write(b);
    }
}
