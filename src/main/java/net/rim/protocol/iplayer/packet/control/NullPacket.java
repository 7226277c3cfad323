package net.rim.protocol.iplayer.packet.control;

import java.io.DataInputStream;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * A packet that reads nothing from its stream and does nothing when executed.
 */
public class NullPacket extends IPLayerPacket
{
    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(java.io.DataInputStream)
     */
    @Override
    public void readFromStream( final DataInputStream input )
    {
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#execute()
     */
    @Override
    public void execute()
    {
    }
}
