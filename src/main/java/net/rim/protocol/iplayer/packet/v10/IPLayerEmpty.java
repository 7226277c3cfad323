package net.rim.protocol.iplayer.packet.v10;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * An Empty packet that reads no body and does nothing when executed
 */

public class IPLayerEmpty extends IPLayerPacket
{
	/**
	 * Consumes no bytes, so anything after the header stays in the stream.
	 */
	public void readFromStream(DataInputStream dataInputStream) throws IOException
	{
		//Do nothing
	}

	public void execute()
	{
		//do nothing
	}
}
