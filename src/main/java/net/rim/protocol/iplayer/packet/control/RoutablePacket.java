package net.rim.protocol.iplayer.packet.control;

import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;

/**
 *  This interface should be implemented by any <code>IPLayerPacket</code> which
 *  is routeable to a server handler.  It contains a handler name and a
 *  set of protocol specific options for the connection, and methods
 *  to access them.
 */
public interface RoutablePacket
{
    // Accessor methods
    /**
     * Returns the handler name this packet refers to, if routeable.
     * @return the name of the handler associated with this
     *      packet.  <code>null</code> is returned if no
     *      handler name has been set.
     */
    public String getHandlerName();

    /**
     * Returns the protocol specific options for this connection.
     *
     * @return the protocol specific options
     */
    public PacketProtocol getOptions();

    /**
     * Sets the name of the handler associated with this
     * packet.
     *
     * @param name the name of the handler to associate.
     */
    public void setHandlerName( final String name );

    /**
     * Sets the protocol info for this packet
     *
     * @param protocolInfo the protocol info
     */
    public void setOptions( final PacketProtocol protocolInfo );
}
