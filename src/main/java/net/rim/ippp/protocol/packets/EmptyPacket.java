/*
 * Packet type that reads no body bytes and does nothing when executed.
 */
package net.rim.ippp.protocol.packets;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

public class EmptyPacket extends IPLayerPacket {

	public void readFromStream(DataInputStream in) throws IOException {
		
	}

	public void execute() {
		
	}

}
