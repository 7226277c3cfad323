/*
 * Callback interface for a tcp Channel's lifecycle, message and idle events; onException and
 * writeMessage may throw IOException back to the code that delivers the event.
 */
package net.rim.utility.transport.tcp;

import java.io.IOException;

/**
 * Receives the events of a {@link Channel}, as ChannelHandler hands them on.
 */
public interface ChannelCallback {

    void onSessionOpened(Channel channel);

    /**
     * The channel can carry data: connected, or through a proxy that accepted the request.
     */
    void onChannelReady(Channel channel);

    void onClosed(Channel channel);

    void onException(Channel channel, Throwable cause) throws IOException;

    /**
     * Declared with IOException, like onException, so an implementation can fail the write back to
     * its caller.
     */
    void writeMessage(Channel channel, Object message) throws IOException;

    void onMessageSent(Channel channel, Object message);

    void onIdle(Channel channel, IdleType type);
}
