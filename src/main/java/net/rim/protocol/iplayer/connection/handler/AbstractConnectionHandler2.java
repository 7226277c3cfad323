package net.rim.protocol.iplayer.connection.handler;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;

/**
 * Base class for connection handlers that also act as packet sinks;
 * concrete handlers subclass this and implement dispatch().
 */

public abstract class AbstractConnectionHandler2
    extends AbstractConnectionHandler implements PacketSink
{
    /**
     * One session per handler instance, reinitialized on every accept().
     */
    private final HandlerSession pipeline = new HandlerSession();

    /**
     * Allows concrete handlers to provide type-specific actions as-needed.
     */
    protected abstract void dispatch(Connection2 conn,
                                     PacketProtocol inPacket,
                                     AbstractConnection connectPacket);

    /**
     * Initializes the session and hands its connection to dispatch().
     */
    @Override
    public final void accept(Connection2 conn, PacketProtocol inPacket,
                             AbstractConnection connectPacket)
    {
        // The session must be initialized before dispatch, which gets the session's connection
        // rather than conn itself.
        pipeline.initialize(conn, inPacket, connectPacket);
        dispatch(pipeline.getConnection(), inPacket, connectPacket);
    }

    /**
     * From PacketSink interface.
     */
    @Override
    public final void acknowledge(IPLayerPacket packet)
    {
        // Packets are dropped while the session has no flow control.
        PacketSink dest = pipeline.getFlowControl();
        if (null != dest)
        {
            dest.acknowledge(packet);
        }
    }

    /**
     * From PacketSink interface.
     */
    @Override
    public final void packetDropped(IPLayerPacket packet)
    {
        // The closing packet is ignored. An IOException from stop() is discarded because this
        // callback declares none.
        try
        {
            stop();
        }
        catch (IOException e)
        {
        }
    }
}
