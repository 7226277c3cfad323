/*
 * IP-layer packet whose execute and readFromStream are both empty, so reading it consumes no
 * stream bytes.
 */
package torbeto.mirrim.database;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

public class IpNoopPacket extends IPLayerPacket {
    //
    // IPLayerPacket Implementation
    //

	public void execute() {
	}

	public void readFromStream(DataInputStream iStream) throws IOException {
	}
}
