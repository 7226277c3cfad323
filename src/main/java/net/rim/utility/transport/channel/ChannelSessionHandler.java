package net.rim.utility.transport.channel;

import java.util.Calendar;

import net.rim.shared.SharedLogger;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

/**
 * <p>
 * The Channel's callback for any channel event in or out.
 * 
 */
class ChannelSessionHandler extends IoHandlerAdapter {
    /** The TcpChannel implementaion that this session callback is delegating the event to. */
    final TcpChannel channel;
    /** The ChannelHandler passed in by an application when registering the hanler. */
    ChannelHandler handler;

    /**
     * Wall-clock start of the connect attempt, used only to log elapsed milliseconds.
     */
    final long connectStartMillis;

    /**
     * The constructor that establishes the connection between the channel and the handler.
     * 
     * @param channel The channel that this session is associated with.
     * @param handler The handler implementation that the channel will delegate the event to.
     */
    ChannelSessionHandler(TcpChannel channel, ChannelHandler handler, long startMillis) {
        this.channel = channel;
        this.connectStartMillis = startMillis;
        this.handler = handler;
    }

    /**
     * Stores the session on the channel and notifies the handler, or disconnects if the channel was already
     * disconnected.
     * 
     * @param session The IoSession that this channel is using.
     */
    @Override
    public void sessionCreated(IoSession session) {
        // Locks the channel, the same monitor as disconnect() and isDisconnected(). A disconnect
        // racing with session creation is therefore either seen here or finds the session and
        // closes it.
        synchronized (channel) {
            // Stored before the check so that disconnect() below has a session to close.
            channel.session = session;
            if (!channel.isDisconnected()) {
                this.handler.onCreated(channel);
            } else {
                // disconnect() was called before the session existed, so the new session is closed
                // instead of being handed to the handler.
                channel.disconnect();
            }
        }
    }

    /**
     * Sets the status of this channel to open.
     * 
     * @param session The IoSession that this channel is using.
     * 
     */
    @Override
    public void sessionOpened(IoSession session) {
        // The channel counts as connected only from here, not when the connect future completes.
        channel.setConnected(true);

        // Example: a start of 1000 and an end of 1250 logs "time:250 ms".
        long endConnectMillis = Calendar.getInstance().getTimeInMillis();

        SharedLogger.log(4, SharedLogger.getResource("CHANNEL_OPENED") + "; address:"
                + channel.getHostAddress() + ":" + channel.getPortNumber() + "; time:"
                + (endConnectMillis - connectStartMillis) + " ms");

        // Delegate to the ChannelHandler of open to run the logic surrounding this.
        this.handler.onOpened(channel);
    }

    /**
     * Notifies the handler that the channel was closed and disconnects the channel.
     * 
     * @param session The IoSession that this channel is using.
     */
    @Override
    public void sessionClosed(IoSession session) {
        // The handler is told first, while the channel has not yet been marked disconnected.
        this.handler.onClosed(channel);
        channel.disconnect();
    }

    /**
     * Logs the exception, notifies the handler and disconnects the channel.
     * 
     * @param session The IoSession that this channel is using.
     * @param cause The cause of the exception.
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {

        long connectExceptionMillis = Calendar.getInstance().getTimeInMillis();

        // Elapsed time since the connect attempt started, not since the session opened.
        SharedLogger.log(4, "Channel exception:" + cause.getClass().getName() + " message="
                + cause.getMessage() + "; address:" + channel.getHostAddress() + ":" + channel.getPortNumber() + ":"
                + (connectExceptionMillis - connectStartMillis) + " ms");
        SharedLogger.logStackTraceOfThrowable(cause);
        SharedLogger.log(1, cause.getClass().getName() + " message=" + cause.getMessage());

        // The handler is notified before the disconnect. Any exception it throws skips the
        // disconnect.
        this.handler.onException(channel, cause);
        channel.disconnect();
    }

    /**
     * Delegates the received message to the ChannelHandler
     * 
     * @param session The IoSession that this channel is using
     * @param message The message buffer that was received
     */
    @Override
    public void messageReceived(final IoSession session, final Object message) {
        this.handler.onMessageReceived(channel, message);
    }

    /**
     * Delegates the sent message to the ChannelHandler
     * 
     * @param session The IoSession that this channel is using
     * @param message The sent message buffer
     */
    @Override
    public void messageSent(IoSession session, Object message) {
        this.handler.onMessageSent(channel, message);
    }

    /**
     * Marks the event as idle event and delegates it further to the ChannelHandler.
     * 
     * @param session The IoSession associated with this channel event.
     * @param status The IdelStatus that indicates the state of the underlying system.
     */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        final IdleState idleState;
        // Null and unrecognized statuses are ignored and the handler is not called.
        if (status == null) {
            return;
        } else if (status.equals(IdleStatus.READER_IDLE)) {
            idleState = IdleState.READ_IDLE;
            this.handler.onIdle(channel, idleState);
        } else if (status.equals(IdleStatus.WRITER_IDLE)) {
            idleState = IdleState.WRITE_IDLE;
            this.handler.onIdle(channel, idleState);
        } else if (status.equals(IdleStatus.BOTH_IDLE)) {
            idleState = IdleState.BOTH_IDLE;
            this.handler.onIdle(channel, idleState);
        } else {
            return;
        }
    }
}
