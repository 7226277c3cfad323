/*
 * Wraps a pooled HttpConnection so the pool can notice a borrower dropping it without a release.
 * The overridden methods forward to delegate, so state set through the wrapper lives on the pooled
 * connection. Each wrapper owns a ConnectionReference on the tracker's referenceQueue. That
 * reference points weakly to the wrapper and strongly to the delegate, and this split lets the
 * reference outlive the wrapper while keeping hold of the connection.
 */
package net.rim.utility.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * The connection a {@link ConnectionTracker} hands out in place of the pooled one: every call goes
 * to that connection, and releasing it returns this wrapper to the manager. Its reference is
 * queued once the wrapper is dropped without being released, and then still leads to the pooled
 * connection, so the orphan can be closed.
 */
class TrackedConnection extends HttpConnection
{
    private final HttpConnection delegate;
    private final Reference reference;

    TrackedConnection(ConnectionTracker tracker, HttpConnection delegate)
    {
        // The superclass requires a host, port and protocol, so the delegate's are copied in; the
        // overrides read the delegate, so they never consult these copies.
        super(delegate.getHost(), delegate.getPort(), delegate.getProtocol());
        this.delegate = delegate;
        // The tracker must keep this reference reachable through getReference, because a reference
        // object that is itself collected is never enqueued.
        this.reference = new ConnectionReference(this, tracker, delegate);
    }

    /**
     * @return the reference the tracker keeps for this wrapper
     */
    Reference getReference()
    {
        return reference;
    }

    @Override
    public void releaseConnection()
    {
        // The manager is looked up on the delegate, but the wrapper itself is handed back,
        // matching the object the borrower holds; with no manager the call does nothing.
        HttpConnectionManager manager = delegate.getHttpConnectionManager();
        if (manager != null) {
            manager.releaseConnection(this);
        }
    }

    @Override
    public String getHost() {
        // Host, port and protocol are read from the delegate each time, so they follow later
        // setter calls rather than the values given to the superclass.
        return delegate.getHost();
    }

    @Override
    public void setHost(String arg0) throws IllegalStateException {
        // Setters change the pooled connection, so the value stays on it after this wrapper is
        // released.
        delegate.setHost(arg0);
    }

    @Override
    public String getVirtualHost() {
        return delegate.getVirtualHost();
    }

    @Override
    public void setVirtualHost(String arg0) throws IllegalStateException {
        delegate.setVirtualHost(arg0);
    }

    @Override
    public int getPort() {
        return delegate.getPort();
    }

    @Override
    public void setPort(int arg0) throws IllegalStateException {
        delegate.setPort(arg0);
    }

    @Override
    public String getProxyHost() {
        return delegate.getProxyHost();
    }

    @Override
    public void setProxyHost(String arg0) throws IllegalStateException {
        delegate.setProxyHost(arg0);
    }

    @Override
    public int getProxyPort() {
        return delegate.getProxyPort();
    }

    @Override
    public void setProxyPort(int arg0) throws IllegalStateException {
        delegate.setProxyPort(arg0);
    }

    @Override
    public boolean isSecure() {
        return delegate.isSecure();
    }

    @Override
    public Protocol getProtocol() {
        return delegate.getProtocol();
    }

    @Override
    public void setProtocol(Protocol arg0) {
        delegate.setProtocol(arg0);
    }

    @Override
    public InetAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    @Override
    public void setLocalAddress(InetAddress arg0) {
        delegate.setLocalAddress(arg0);
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public boolean closeIfStale() throws IOException {
        // A stale close acts on the pooled connection itself, so isOpen through the wrapper then
        // reports it closed too.
        return delegate.closeIfStale();
    }

    @Override
    public boolean isStaleCheckingEnabled() {
        return delegate.isStaleCheckingEnabled();
    }

    @Override
    public void setStaleCheckingEnabled(boolean arg0) {
        delegate.setStaleCheckingEnabled(arg0);
    }

    @Override
    public boolean isProxied() {
        return delegate.isProxied();
    }

    @Override
    public void setLastResponseInputStream(InputStream arg0) {
        // The stream is stored on the delegate, so the getter through the wrapper or through the
        // pooled connection returns the same stream.
        delegate.setLastResponseInputStream(arg0);
    }

    @Override
    public InputStream getLastResponseInputStream() {
        return delegate.getLastResponseInputStream();
    }

    @Override
    public HttpConnectionParams getParams() {
        // Params come from the delegate, so options set on them apply to the pooled connection.
        return delegate.getParams();
    }

    @Override
    public void setParams(HttpConnectionParams arg0) {
        delegate.setParams(arg0);
    }

    @Override
    public void setSoTimeout(int arg0) throws SocketException, IllegalStateException {
        // Timeouts and buffer sizes act on the delegate's socket, and its SocketException or
        // IllegalStateException passes straight through.
        delegate.setSoTimeout(arg0);
    }

    @Override
    public void setSocketTimeout(int arg0) throws SocketException, IllegalStateException {
        delegate.setSocketTimeout(arg0);
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return delegate.getSoTimeout();
    }

    @Override
    public void setConnectionTimeout(int arg0) {
        delegate.setConnectionTimeout(arg0);
    }

    @Override
    public void open() throws IOException {
        // Opening goes to the delegate, so the socket belongs to the pooled connection and
        // outlives this wrapper.
        delegate.open();
    }

    @Override
    public void tunnelCreated() throws IllegalStateException, IOException {
        delegate.tunnelCreated();
    }

    @Override
    public boolean isTransparent() {
        return delegate.isTransparent();
    }

    @Override
    public void flushRequestOutputStream() throws IOException {
        delegate.flushRequestOutputStream();
    }

    @Override
    public OutputStream getRequestOutputStream() throws IOException, IllegalStateException {
        // Streams are the delegate's, so bytes written through the wrapper or through the returned
        // stream reach the same connection.
        return delegate.getRequestOutputStream();
    }

    @Override
    public InputStream getResponseInputStream() throws IOException, IllegalStateException {
        return delegate.getResponseInputStream();
    }

    @Override
    public boolean isResponseAvailable() throws IOException {
        return delegate.isResponseAvailable();
    }

    @Override
    public boolean isResponseAvailable(int arg0) throws IOException {
        return delegate.isResponseAvailable(arg0);
    }

    @Override
    public void write(byte[] arg0) throws IOException, IllegalStateException {
        delegate.write(arg0);
    }

    @Override
    public void write(byte[] arg0, int arg1, int arg2) throws IOException, IllegalStateException {
        delegate.write(arg0, arg1, arg2);
    }

    @Override
    public void writeLine(byte[] arg0) throws IOException, IllegalStateException {
        delegate.writeLine(arg0);
    }

    @Override
    public void writeLine() throws IOException, IllegalStateException {
        delegate.writeLine();
    }

    @Override
    public void print(String arg0) throws IOException, IllegalStateException {
        delegate.print(arg0);
    }

    @Override
    public void print(String arg0, String arg1) throws IOException, IllegalStateException {
        delegate.print(arg0, arg1);
    }

    @Override
    public void printLine(String arg0) throws IOException, IllegalStateException {
        delegate.printLine(arg0);
    }

    @Override
    public void printLine(String arg0, String arg1) throws IOException, IllegalStateException {
        delegate.printLine(arg0, arg1);
    }

    @Override
    public void printLine() throws IOException, IllegalStateException {
        delegate.printLine();
    }

    @Override
    public String readLine() throws IOException, IllegalStateException {
        return delegate.readLine();
    }

    @Override
    public String readLine(String arg0) throws IOException, IllegalStateException {
        return delegate.readLine(arg0);
    }

    @Override
    public void shutdownOutput() {
        delegate.shutdownOutput();
    }

    @Override
    public void close() {
        // Closes the pooled connection itself; within this class only releaseConnection hands
        // anything back to the manager.
        delegate.close();
    }

    @Override
    public HttpConnectionManager getHttpConnectionManager() {
        return delegate.getHttpConnectionManager();
    }

    @Override
    public void setHttpConnectionManager(HttpConnectionManager arg0) {
        // Setting null here makes releaseConnection do nothing for this wrapper, since it reads
        // the manager from the delegate.
        delegate.setHttpConnectionManager(arg0);
    }

    @Override
    public int getSendBufferSize() throws SocketException {
        return delegate.getSendBufferSize();
    }

    @Override
    public void setSendBufferSize(int arg0) throws SocketException {
        delegate.setSendBufferSize(arg0);
    }

    /**
     * Weak reference to the wrapper whose get() gives the pooled connection.
     */
    private static final class ConnectionReference extends WeakReference
    {
        /**
         * A strong link that keeps the pooled connection reachable through the queued reference
         * after the wrapper is collected.
         */
        private final HttpConnection connection;

        ConnectionReference(TrackedConnection wrapper, ConnectionTracker tracker, HttpConnection connection)
        {
            // Registering with the tracker's queue makes this reference appear there once the
            // wrapper has been cleared.
            super(wrapper, tracker.referenceQueue);
            this.connection = connection;
        }

        @Override
        public Object get()
        {
            // Returns the delegate instead of the referent, so get keeps working after clearing
            // and the wrapper is never reachable through this reference.
            return connection;
        }
    }
}
