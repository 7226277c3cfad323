/*
 * Defines the InputStream and OutputStream operations a connection must offer so that both stream
 * wrappers can delegate to one object; apart from close, the only checked failure the operations
 * declare is an interrupt.
 */
package net.rim.protocol.srp.connection;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Stream-like operations over an SRP connection, so that ConnectionInputStream and
 * ConnectionOutputStream can forward every call to one object. Failures other than an interrupt
 * are handled (by reconnecting) inside the connection.
 */
public interface ContactStore
{
    public int available() throws InterruptedIOException;

    /**
     * close is the one operation that may throw a general IOException; mark and markSupported
     * declare no exception at all.
     */
    public void close() throws IOException;

    public void flush() throws InterruptedIOException;

    public void mark(int readLimit);

    public boolean markSupported();

    public int read() throws InterruptedIOException;

    public int read(byte[] b) throws InterruptedIOException;

    public int read(byte[] b, int off, int len) throws InterruptedIOException;

    public void reset() throws InterruptedIOException;

    public long skip(long n) throws InterruptedIOException;

    public void write(byte[] b) throws InterruptedIOException;

    public void write(byte[] b, int off, int len) throws InterruptedIOException;

    public void write(int b) throws InterruptedIOException;
}
