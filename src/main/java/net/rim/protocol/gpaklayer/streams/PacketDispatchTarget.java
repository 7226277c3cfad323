package net.rim.protocol.gpaklayer.streams;

/**
 * Base of the targets that a GPAK packet is dispatched to. Each packet's dispatch method
 * branches on the subclass it is given.
 */
public abstract class PacketDispatchTarget
{
}
