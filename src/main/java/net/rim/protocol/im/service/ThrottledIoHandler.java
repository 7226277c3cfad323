/*
 * Wraps another MINA IoHandler so that each newly opened session gets a codec filter, a read
 * throttle and a write timeout before the wrapped handler sees the open event. Every other event
 * is forwarded unchanged.
 */
package net.rim.protocol.im.service;

import java.util.concurrent.TimeUnit;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.ReadThrottleFilterBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;

/**
 * An IoHandler that throttles input bandwidth and automatically adds codec filter to a session.<br>
 * It chains all IoHandler methods to the IoHandler passed on the constructor.
 */
class ThrottledIoHandler implements IoHandler {


    private final IoHandler handler;
    private final ProtocolCodecFilter codecFilter;

    /**
     * Creates a new instance of ThrottledIoHandler
     *
     * @param handler IoHandler to chain calls to
     * @param factory the ProtocolCodecFactory to construct the codec filter
     */
    ThrottledIoHandler(IoHandler handler, ProtocolCodecFactory factory) {
        this.handler = handler;
        // A null factory means no codec is added; otherwise one filter instance is shared by every
        // session this handler opens.
        this.codecFilter = (null != factory) ? new ProtocolCodecFilter(factory) : null;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        if (null != codecFilter) {
            // ImService.addFirstCodec decides whether the codec goes at the head or the tail of
            // the chain, relative to filters already present.
            if (ImService.addFirstCodec) session.getFilterChain().addFirst("codec", codecFilter);
            else session.getFilterChain().addLast("codec", codecFilter);
        }

        // Per-connection buffer cap in bytes: the default of 1024 KB gives 1,048,576.
        int maxBandwidth = ImService.readBufferSizeKb * 1024;
        ReadThrottleFilterBuilder builder = new ReadThrottleFilterBuilder();
        builder.setMaximumConnectionBufferSize(maxBandwidth);
        builder.attach(session.getFilterChain());

        // The write timeout is set in seconds, so the default of five minutes becomes 300.
        session.setWriteTimeout((int) ImService.writeTimeout.convertTo(TimeUnit.SECONDS));

        // Delegated last, so that writes the wrapped handler makes on open already pass through
        // the codec and the throttle.
        handler.sessionOpened(session);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        handler.exceptionCaught(session, cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        handler.messageReceived(session, message);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        handler.messageSent(session, message);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        handler.sessionClosed(session);
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        handler.sessionCreated(session);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        handler.sessionIdle(session, status);
    }

}
