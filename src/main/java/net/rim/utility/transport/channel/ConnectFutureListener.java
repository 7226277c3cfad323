package net.rim.utility.transport.channel;

import java.io.IOException;

import net.rim.shared.SharedLogger;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;

/**
 * <p>
 * The listener that keeps track that the IoConnector actually was able to open a channel to the specified host and
 * port.
 * 
 */
class ConnectFutureListener implements IoFutureListener {

    final TcpChannel channel;

    /**
     * Constructor which associates this listener with a TcpChannel.
     * 
     * @param channel The channel that this listener is associated with.
     */
    ConnectFutureListener(TcpChannel channel) {
        this.channel = channel;
    }

    /**
     * Method that will be invoked when the connect attempt completes. If the connection could not be established the
     * channel callback {@code ChannelHandler.onException} is called and the channel is disconnected. If it was
     * established, the idle timeout is applied.
     * 
     * @param future The IoFuture the channel session is associated with.
     */
    public void operationComplete(IoFuture future) {
        // Runs once, when the connect attempt succeeds, fails or times out.
        ConnectFuture cFuture = ((ConnectFuture) future);
        if (!cFuture.isConnected()) {
            try {
                channel.handler.onException(channel, new IOException("could not connect to " + channel.getHostAddress()
                        + ":" + channel.getPortNumber()));
            } catch (Exception e) {
                // the handler may rethrow an IOException without declaring it
                if (!(e instanceof IOException)) {
                    throw e;
                }
                // Only an IOException reaches here; any other exception was rethrown above.
                SharedLogger.log(1, e.getMessage());
            } finally {
                try {
                    // In finally, so the channel is marked disconnected even when the handler
                    // throws.
                    channel.disconnect();
                } catch (Throwable t) {
                    SharedLogger.log(1, t.getMessage() != null ? t.getMessage() : ".");
                }
            }
        } else {
            // apply the timeout if connected
            if (channel.timeOut > 0) {
                // A timeout of 0 or less leaves the session's idle time unset. The value is in
                // milliseconds and is converted to seconds.
                channel.applyIdleTimeout(IdleState.BOTH_IDLE, channel.timeOut);
            }
        }
    }
}
