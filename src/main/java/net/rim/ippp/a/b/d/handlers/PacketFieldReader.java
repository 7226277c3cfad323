/*
 * Returns the next received GmePacket and stores it in the public field, where it stays until the
 * next read overwrites it. Any other type throws ClassCastException.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.gme.GmePacket;

// keeps the received packet in a public field

public class PacketFieldReader extends ChannelFactory {
	public GmePacket p;

	public PacketFieldReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		this.p = (GmePacket) this.getSource().receive();
		return this.p;
	}
}
