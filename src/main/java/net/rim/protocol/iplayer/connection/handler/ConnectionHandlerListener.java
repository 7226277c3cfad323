/*
 * Callbacks an owner implements to learn, in turn, that a handler accepted its connection, started
 * and stopped.
 */
package net.rim.protocol.iplayer.connection.handler;

/**
 * Told when a handler has accepted its connection, has started and has stopped.
 */
public interface ConnectionHandlerListener {

    public void handlerAccepted(ConnectionHandler handler);

    public void handlerStarted(ConnectionHandler handler);

    public void handlerStopped(ConnectionHandler handler);
}
