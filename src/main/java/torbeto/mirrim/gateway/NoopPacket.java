package torbeto.mirrim.gateway;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * This class represents an empty IP layer packet. It performs no action when
 * executed.
 */
public class NoopPacket extends IPLayerPacket {
	/**
	 * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(java.io.DataInputStream)
	 */
	public void readFromStream(DataInputStream dataInputStream) throws IOException {
		// nothing to read
	}

	/**
	 * On receipt of this IP Layer packet, nothing occurs.
	 * 
	 * @see net.rim.protocol.iplayer.packet.IPLayerPacket#execute()
	 */
	public void execute() {
		// nothing happens
	}
}
