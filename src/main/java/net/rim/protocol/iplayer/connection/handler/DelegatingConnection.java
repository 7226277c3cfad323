/*
 * A StreamConnection that forwards input, close, port, device id, timeout, priority and error
 * handling to the wrapped connection, but hands out a different output. Its output is the
 * flow-controlled window stream from a WindowedOutputConnection. HandlerSession.initialize builds
 * it right after that flow control, because the constructor needs the window's stream. Bytes
 * written here reach the wrapped connection only through that window.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.protocol.iplayer.connection2.StreamConnection;

/**
 * A delegating connection that implements the Stream Connection while delegating off the base
 * constructs to the underlying connection instance.
 */
final class DelegatingConnection implements StreamConnection {
    /** The wrapped connection */
    private final StreamConnection wrapped;
    /** The data output stream - just a wrapper around the underlying
     * flow controlled output stream. */
    private final DataOutputStream unsolicitedDataOutput;
    
    /**
     * The session that created this connection; it is stored but not read in this class.
     */
    final HandlerSession owner;

    /**
     * Creates a new <code>DelegatingConnection</code>.
     * @param owner the owning session.
     * @param wrapped The StreamConnection to wrap.
     * @param unsolicitedDataControlled the flow control whose output stream is written to.
     */
    DelegatingConnection(HandlerSession owner, StreamConnection wrapped, WindowedOutputConnection unsolicitedDataControlled) {
        this.owner = owner;
        this.wrapped = wrapped;
        // The window's stream is taken once, so every getDataOutput call returns the same
        // DataOutputStream over it.
        final OutputStream stream = unsolicitedDataControlled.getOutputStream(); 
        this.unsolicitedDataOutput = new DataOutputStream(stream);
    }

    @Override
    public void close() throws IOException {
        // Only the wrapped connection is closed; the window stream and its DataOutputStream are
        // not closed here.
        this.wrapped.close();
    }

    @Override
    public DataInputStream getDataInput() {
        return this.wrapped.getDataInput();
    }

    @Override
    public DataOutputStream getDataOutput() {
        // This differs from wrapped.getDataOutput(): the window stream itself writes to the
        // wrapped connection's own output, so callers never write to it directly.
        return this.unsolicitedDataOutput;
    }

    @Override
    public int getPort() {
        return this.wrapped.getPort();
    }

    @Override
    public String getDeviceIdentificationString() {
        return this.wrapped.getDeviceIdentificationString();
    }

    @Override
    public long getTimeOut() {
        return this.wrapped.getTimeOut();
    }

    @Override
    public boolean isPriority() {
        return this.wrapped.isPriority();
    }

    @Override
    public void handleError(IOException e) {
        this.wrapped.handleError(e);
    }

    @Override
    public void setPriority(boolean isPriority) {
        this.wrapped.setPriority(isPriority);
    }

    @Override
    public void setTimeOut(long timeOutMillis) {
        this.wrapped.setTimeOut(timeOutMillis);
    }
}
