/*
 * Factory contract that builds IPLayerPacket objects from a DataInputStream or from another
 * packet.
 */
package net.rim.protocol.iplayer.packet;

import java.io.DataInputStream;
import java.io.IOException;

public interface IPLayerPacketFactoryInterface
{
	public IPLayerPacket create(DataInputStream DataInputStread) throws IOException;

	public IPLayerPacket create(IPLayerPacket anOriginalPacket) throws IOException;

}
