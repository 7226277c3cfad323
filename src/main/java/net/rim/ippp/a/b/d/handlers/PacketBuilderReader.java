/*
 * Receives an iplayer LowerLayerPacket and has the factory build an IPLayerPacket from its
 * payload. It copies the lower-layer id, device id and id onto the result, then disposes the
 * source packet.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.iplayer.LowerLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;

// change a chunk of bytes into an IPLayerPacket

public class PacketBuilderReader extends ChannelFactory {
	private LowerLayerPacket p;

	public PacketBuilderReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		this.p=(LowerLayerPacket) this.getSource().receive();
		IPLayerPacket g=IPLayerPacketFactory.create(this.p.getPayload());
		g.setLowerLayerId(this.p.getLowerLayerId());
		// Lowercased, so "U12AB" becomes "u12ab". IPPacketWriter only turns a leading 'u' back
		// into 'U' when writing.
		g.setDeviceIdentificationString(this.p.getDeviceId().toLowerCase());
		g.setID(this.p.getId());
		this.p.dispose();
		this.p=null;
		return g;
	}

}
