package net.rim.protocol.fslayer.connection;

/**
 * A destination that a packet can be sent to (see Packet.sendTo).
 */
public interface Connection {
}
