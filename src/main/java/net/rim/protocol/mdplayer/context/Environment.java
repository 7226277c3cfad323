package net.rim.protocol.mdplayer.context;

/**
 * Base of the environments that <code>Packet.handle</code> is given. A packet branches on the
 * subclass it gets (<code>StreamHolder</code> carries the lower pipe's output stream).
 */
public class Environment {
}
