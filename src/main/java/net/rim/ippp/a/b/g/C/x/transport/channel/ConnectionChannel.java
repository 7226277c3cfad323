package net.rim.ippp.a.b.g.C.x.transport.channel;

import java.io.IOException;

import net.rim.ippp.server.core.gateway.relay.connection.Connection2;
import net.rim.ippp.a.b.g.C.x.transport.Lifecycle;
import net.rim.ippp.channel.Channel;

/**
 * Relays data between one Connection2 and one Channel; stop ends the relay begun by start.
 */
public interface ConnectionChannel extends Lifecycle {

    /**
     * Must be called prior to start() with the connection
     * and the channel instance to relay between.
     */
    public void open(Connection2 connection, Channel protocol) throws IOException;

    /**
     * Returns the identifier of the underlying connection.
     */
    public String getName3();

    /**
     * Returns a reference to the channel.
     *
     * @see Channel
     */
    public Channel getProtocol();

    /**
     * Returns a reference to the underlying connection.
     *
     * @see Connection2
     */
    public Connection2 getConnection();
}
