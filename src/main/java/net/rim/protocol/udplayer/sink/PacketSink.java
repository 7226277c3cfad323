package net.rim.protocol.udplayer.sink;

/**
 * Base of the targets that <code>UdpPacket.dispatch</code> sends a packet to. The type of the
 * sink decides where the packet goes: a <code>StreamSink</code> writes it up the pipe, a
 * <code>UdpSender</code> sends it over the network.
 */
public abstract class PacketSink
{
}
