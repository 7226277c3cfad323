/*
 * Callback interface that SocketTransport drives from its reader thread for connect, packet, error
 * and disconnect events, and from the sending thread for packetSent.
 */
package net.rim.utility.transport.socket;

import java.nio.ByteBuffer;

/**
 * Told what happens on a SocketTransport: connection, each decoded packet, each sent buffer, errors
 * and the disconnection.
 */
public interface TransportListener {
    void socketConnected(SocketTransport sock);

    void packetArrived(SocketTransport sock, Object packet);

    /**
     * data is the caller's buffer with its position unchanged by the send.
     */
    void packetSent(SocketTransport sock, ByteBuffer data);

    void socketException(SocketTransport sock, Exception err);

    void socketDisconnected(SocketTransport sock);
}
