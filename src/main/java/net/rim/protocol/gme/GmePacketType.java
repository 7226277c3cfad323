/*
 * Enumerates the three kinds of GME packet.
 */
package net.rim.protocol.gme;

/**
 * Types of GME packets.
 */
public enum GmePacketType
{
    GME_MESSAGE,
    GME_HIGHER_LAYER_PACKET,
    GME_LOWER_LAYER_PACKET;

    public static GmePacketType fromName(String name)
    {
        // Matching is exact and case-sensitive: an unknown name throws IllegalArgumentException
        // and a null name throws NullPointerException.
        return GmePacketType.valueOf(GmePacketType.class, name);
    }
}
