package net.rim.protocol.gme;

/**
 * Common type of GME packets.
 */
public interface GmePacket
{
    /**
     * Return the packet type.
     *
     * @return The packet type.
     */
    public GmePacketType getPacketType();
}
