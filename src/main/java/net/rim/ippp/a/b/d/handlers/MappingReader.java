/*
 * Receives a LowerLayerPacket and parses its payload into a BasePacket. It copies the packet's
 * name, code and label onto the result as session key, packet id and peer. StatusWriter fills
 * these same fields when writing.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.yahoo.LowerLayerPacket;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.packet.PacketDispatcher;

public class MappingReader extends ChannelFactory {
	private LowerLayerPacket m;

	@Override
	public Object read() throws IOException  {
		BasePacket p = null;

		this.m = (LowerLayerPacket) this.getSource().receive();
		p = PacketDispatcher.parsePacket(m.getPayload());
		p.setSessionKey(this.m.getDisName());
		p.setPacketId(this.m.getDisCode());
		p.setPeer(this.m.getLabel());
		// clear() runs only after all three fields have been copied.
		this.m.clear();
		this.m=null;

		return p;
	}
}
