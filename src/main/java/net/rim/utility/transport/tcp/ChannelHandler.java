/*
 * Bridges MINA session events for one TcpChannel to its ChannelCallback. sessionCreated stores the
 * session on the channel, and sessionOpened marks the channel connected and then either sends the
 * proxy connect request or tells the callback the channel is ready. Close, exception and idle
 * events are passed on to the callback, and close and exception also disconnect the channel.
 * startTime is when connect() began and is used only to log how long opening or failing took.
 */
package net.rim.utility.transport.tcp;

import java.util.Calendar;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.ProxyUtil;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

/**
 *IoHandler implementation to be used by a {@link Channel}
 */
class ChannelHandler extends IoHandlerAdapter {

    ChannelCallback callback;
    final long startTime;
    final TcpChannel channel;

    ChannelHandler(TcpChannel channel, ChannelCallback callback, long startTime) {
        this.channel = channel;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        // Locks on the channel, as TcpChannel's synchronized methods do, so storing the session
        // cannot interleave with write(), flushPending() or disconnect(). If disconnect() ran
        // while the connect was pending, closing is true and the new session is closed instead of
        // being reported.
        synchronized (channel) {
            channel.session = session;
            if (!channel.isClosing()) {
                callback.onSessionOpened(channel);
            } else {
                channel.disconnect();
            }
        }
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        channel.setConnected(true);
        Calendar finishCal = Calendar.getInstance();
        long finishTime = finishCal.getTimeInMillis();
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_OPENED") + "; address:" + channel.getHostAddress() + ":" + channel.getPortNumber() + "; time:" + (finishTime - startTime) + " ms");
        // On the proxy path onChannelReady is not called here, so a callback that flushes queued
        // messages on ready, as PipeChannelCallback does, does not flush them at this point.
        if (channel.useProxy && !channel.proxyDisabled) {
            writeProxyRequest(session);
        } else {
            callback.onChannelReady(channel);
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // The callback is notified before disconnect() clears the channel's session, so it can
        // still reach the session through the channel.
        callback.onClosed(channel);
        channel.disconnect();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        Calendar finishCal = Calendar.getInstance();
        long finishTime = finishCal.getTimeInMillis();
        SharedLogger.log(LogService.LEVEL_DEBUG, "Channel exception:" + cause.getClass().getName() + " message=" + cause.getMessage() + "; address:" + channel.getHostAddress() + ":" + channel.getPortNumber() + ":" + (finishTime - startTime) + " ms");
        SharedLogger.logStackTraceOfThrowable(cause);
        SharedLogger.log(LogService.LEVEL_ERROR, cause.getClass().getName() + " message=" + cause.getMessage());
        callback.onException(channel, cause);
        channel.disconnect();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        callback.writeMessage(channel, message);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        callback.onMessageSent(channel, message);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        // Maps MINA's idle status to IdleType; a null or unrecognized status is ignored.
        if (status == null) {
            return;
        } else if (status.equals(IdleStatus.READER_IDLE)) {
            IdleType type = IdleType.READ_IDLE;
            callback.onIdle(channel, type);
        } else if (status.equals(IdleStatus.WRITER_IDLE)) {
            IdleType type = IdleType.WRITE_IDLE;
            callback.onIdle(channel, type);
        } else if (status.equals(IdleStatus.BOTH_IDLE)) {
            IdleType type = IdleType.BOTH_IDLE;
            callback.onIdle(channel, type);
        } else {
            return;
        }
    }

    public void writeProxyRequest(IoSession iosession) {

        String connectRequest;

        SharedLogger.log(LogService.LEVEL_DEBUG, "Writing Proxy Message to Channel...");

        //build the connection request to the proxy server
        connectRequest = ProxyUtil.buildConnectRequest(channel.hostAddress, channel.portNumber, channel.deviceIdentification);

        SharedLogger.log(LogService.LEVEL_ALL, connectRequest);
        // getBytes() without a charset encodes with the platform default encoding.
        iosession.write(connectRequest.getBytes());
        SharedLogger.log(LogService.LEVEL_DEBUG, "Proxy Message sent to Channel");
    }
}
