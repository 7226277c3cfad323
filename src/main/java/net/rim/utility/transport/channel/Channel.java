/*
 * Declares a MINA-backed message channel whose callers attach a handler and connector, write
 * messages, and suspend or resume reads.
 */
package net.rim.utility.transport.channel;

import java.io.IOException;

import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoSession;

public interface Channel {
    void write(Object message);

    boolean isConnected();
    boolean isReadSuspended();

    void disconnect() throws IOException;

    void setHandler(ChannelHandler handler);
    /**
     * In TcpChannel, counted suspends nest, and reads resume only once the count returns to zero.
     */
    void suspendRead(boolean count);
    void resumeRead(boolean count);

    void flushPending();
    IoSession getSession();

    void setConnector(IoConnector connector);
    void setTimeOut(long timeOut);
}
