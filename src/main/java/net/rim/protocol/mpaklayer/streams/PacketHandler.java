package net.rim.protocol.mpaklayer.streams;

/**
 * Base of the handlers that an MPAK packet is given in <code>accept</code>. Each packet branches
 * on the subclass it is given.
 */
public abstract class PacketHandler
{
}
