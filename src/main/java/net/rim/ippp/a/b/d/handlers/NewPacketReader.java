/*
 * Returns the next received object cast to GmePacket. The packet created first is replaced at
 * once, and any other type throws ClassCastException.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.gme.GmePacket;

// Passes received packets up the chain.

public class NewPacketReader extends ChannelFactory {
	@Override
	public Object read() throws IOException {
		GmePacket m1 = new GmePacket();
		m1 = (GmePacket) this.getSource().receive();

		return m1;
	}
}
