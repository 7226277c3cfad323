/*
 * Returns the next received object cast to GmePacket, so any other type fails here with
 * ClassCastException.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.gme.GmePacket;

// passes received GmePackets up the chain

public class PacketCastReader extends ChannelFactory {
	public PacketCastReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		return (GmePacket) this.getSource().receive();
	}

}
