/*
 * Base handler whose accept, start and stop calls each report one event to a single optional
 * listener, while every health query answers false and the thread mode is POLLING. One listener is
 * shared by all three lifecycle calls, and it can be set or replaced at any time through
 * setListener. When it is null, those calls do nothing. A subclass overrides only the behavior it
 * needs and inherits the rest unchanged.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.thread.ThreadMode;

/**
 * The implementation of the "null object" variant of the
 * handler. Classes extending this class wouldn't need to re-implement
 * the routines not needed. 
 *
 * The accept, start and stop routines only notify the listener, if one is set.
 *
 * The health check routines are implemented to not have the handler expired
 * or closed or readable or writable. Extending classes should override these
 * if they require a different behavior.
 *
 * The default implementation of the thread mode is POLLING. Extending classes should 
 * override this if they require a different thread policy
 */
public abstract class AbstractConnectionHandler implements ConnectionHandler {
    /**
     * The only listener; it stays null until setListener is called, and each later call replaces
     * the previous listener rather than adding a second one.
     */
    ConnectionHandlerListener listener = null;

    public static final int DEFAULT_RETRY_DELAY_MS = 500;

    @Override
    public void accept(Connection2 connection, PacketProtocol protocol, AbstractConnection wrapper) throws IOException {
        if (this.listener != null) {
            this.listener.handlerAccepted(this);
        }
    }

    @Override
    public void start() throws IOException {
        if (this.listener != null) {
            this.listener.handlerStarted(this);
        }
    }

    @Override
    public void stop() throws IOException {
        if (this.listener != null) {
            this.listener.handlerStopped(this);
        }
    }

    @Override
    public boolean isExpired(long currentTimeMillis) {
        return false;
    }

    /**
     * This does nothing, which fits isExpired always returning false: there is no last-activity
     * time to refresh.
     */
    @Override
    public void touch(long currentTimeMillis) {
    }

    @Override
    public boolean isReadable() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public ThreadMode getThreadPolicy() {
        return ThreadMode.POLLING;
    }

    @Override
    public void setListener(ConnectionHandlerListener listener) {
        this.listener = listener;
    }
}
