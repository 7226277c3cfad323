/*
 * Contract for decoding an IPLayerPacket from a data stream and for taking a packet to write,
 * which returns an IPLayerPacket.
 */
package net.rim.protocol.iplayer.packet;

import java.io.DataInputStream;
import java.io.IOException;

public interface PacketCodec
{
	public IPLayerPacket readPacket(DataInputStream iStream) throws IOException;

	public IPLayerPacket writePacket(IPLayerPacket iPacket) throws IOException;

}
