/*
 * Returns the next received object cast to GmePacket and keeps it in the public field until the
 * next read.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.gme.GmePacket;

// keeps the received packet in a public field

public class PacketHolderReader extends ChannelFactory {
	public GmePacket p;

	public PacketHolderReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		// If the cast below throws ClassCastException, this empty packet is left in the field
		// rather than the previous one.
		this.p=new GmePacket();
		this.p = (GmePacket) this.getSource().receive();
		return this.p;
	}
}
