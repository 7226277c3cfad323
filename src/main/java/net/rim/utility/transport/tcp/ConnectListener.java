/*
 * Completion listener for an asynchronous connect started by TcpChannel.connect(). On failure it
 * asks the channel to retry and registers itself on the new future, so the same listener follows
 * every attempt. When no retry is made, it reports an IOException to the callback and disconnects
 * the channel. On success it applies the channel's idle timeout.
 */
package net.rim.utility.transport.tcp;

import java.io.IOException;
import java.net.SocketAddress;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoHandler;

/**
 *IoFutureListener implementation for listening
 *for when a connect on a TcpChannel is finished.
 */
class ConnectListener implements IoFutureListener {

    final SocketAddress address;
    final IoHandler handler;
    final String host;
    final int port;
    final TcpChannel channel;

    ConnectListener(TcpChannel channel, SocketAddress address, IoHandler handler, String theHost, int thePort) {
        this.channel = channel;
        this.address = address;
        this.handler = handler;
        this.host = theHost;
        this.port = thePort;
    }

    public void operationComplete(IoFuture arg0) {
        if (!((ConnectFuture) arg0).isConnected()) {
            // retryConnect returns null once the failure cause is not exactly a SocketException or
            // retryCount has reached maxRetries.
            IoFuture future = channel.retryConnect((ConnectFuture) arg0, this.address, this.handler);
            if (future != null) {
                future.addListener(this);
            } else {
                try {
                    channel.callback.onException(channel, new IOException("could not connect to " + host + ":" + port));
                } catch (IOException ioe) {
                    SharedLogger.log(LogService.LEVEL_ERROR, ioe.getMessage());
                } finally {
                    try {
                        // Runs in finally, so the channel is disconnected even if the callback
                        // throws.
                        channel.disconnect();
                    } catch (Throwable t) {
                        SharedLogger.log(LogService.LEVEL_ERROR, t.getMessage() != null ? t.getMessage() : ".");
                    }
                }
            }
        } else {
            if (channel.idleTimeout > 0) {
                channel.applyIdleTime(IdleType.BOTH_IDLE, channel.idleTimeout);
            }
        }
    }
}
