package net.rim.protocol.iplayer.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Creates the IP layer packets of one protocol version (see IPLayerPacketFactory, which picks the
 * factory by the version byte).
 */
public interface PacketFactory {

    /**
     * Reads the rest of a packet, after its version byte, and returns it as the packet class its
     * tag names.
     */
    IPLayerPacket create(DataInputStream input) throws IOException;

    /**
     * Returns the given generic packet as an instance of the packet class its tag names.
     */
    IPLayerPacket create(IPLayerPacket packet) throws IOException;
}
