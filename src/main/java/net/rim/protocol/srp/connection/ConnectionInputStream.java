/*
 * Adapts a ContactStore to java.io.InputStream by forwarding each call unchanged to the wrapped
 * store, so any reconnect, retry or timeout handling comes from the store. SrpConnection hands one
 * of these out through getInputStream() and passes itself as the store. Every forwarding method
 * except markSupported() is synchronized on this wrapper, so callers sharing one wrapper take
 * turns.
 */
package net.rim.protocol.srp.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ConnectionInputStream extends InputStream {
    private ContactStore wrappedStream;

    public ConnectionInputStream(ContactStore iobj) {
        wrappedStream = iobj;
    }

    @Override
    public synchronized int available() throws InterruptedIOException {
        return wrappedStream.available();
    }

    @Override
    public synchronized void close() throws IOException {
        wrappedStream.close();
    }

    @Override
    public synchronized void mark(int mark) {
        wrappedStream.mark(mark);
    }

    @Override
    public boolean markSupported() {
        // Not synchronized, unlike the other methods, so it can run while another thread is
        // blocked inside a synchronized read.
        return wrappedStream.markSupported();
    }

    @Override
    public synchronized int read() throws InterruptedIOException {
        return wrappedStream.read();
    }

    @Override
    public synchronized int read(byte[] b) throws InterruptedIOException {
        return wrappedStream.read(b);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws InterruptedIOException {
        return wrappedStream.read(b, off, len);
    }

    @Override
    public synchronized void reset() throws InterruptedIOException {
        wrappedStream.reset();
    }

    @Override
    public synchronized long skip(long n) throws InterruptedIOException {
        return wrappedStream.skip(n);
    }
}
