/*
 * Receives channel events: ChannelSessionHandler forwards MINA session events to these callbacks,
 * and the channel is disconnected right after onClosed or onException returns.
 */
package net.rim.utility.transport.channel;

/**
 * Interface for implementations that process channel/socket events
 */
public interface ChannelHandler {
    void onMessageReceived(Channel channel, Object message);
    void onMessageSent(Channel channel, Object message);
    void onCreated(Channel channel);
    void onOpened(Channel channel);
    void onClosed(Channel channel);
    void onException(Channel channel, Throwable cause);
    void onIdle(Channel channel, IdleState status);

}
