package net.rim.protocol.udplayer.sink;

/**
 * The <code>UdpSender</code> is derived from <code>PacketSink</code>. Packets dispatched to it
 * are sent over the layer's UDP socket.
 */
public class UdpSender extends PacketSink
{
}
