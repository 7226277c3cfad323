package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.gme.GmePacket;
import net.rim.ippp.protocol.packets.EmptyPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

// convert an incoming IPLayerPacket to a GmePacket to send in channel
// an incoming EmptyPacket becomes a GmePacket without payload
// a leading lowercase "u" in the device id is replaced with "U"

public class IPPacketWriter extends GmeLayer {
	
	public IPPacketWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		IPLayerPacket ipl = (IPLayerPacket) o;

		byte[] payload=null;

		// Check for lowercase "u" pins. If we find one replace
		// the u with a U.
		String pin=ipl.getDeviceIdentificationString();
		// The length check keeps charAt(0) from throwing on an empty id; for example "u1a2b"
		// becomes "U1a2b". PacketBuilderReader lowercases ids on the way in.
		if (pin.length() > 0 && pin.charAt(0) == 'u') {
			pin='U' + pin.substring(1);
		}

		// An EmptyPacket yields a null payload; every other packet is serialized with toByteArray.
		GmePacket mdp=new GmePacket(
			0,
			new byte[0],
			pin.getBytes(),
			false,
			ipl.getID(),
			this.getLocalAddress().getBytes(),
			((o instanceof EmptyPacket) ? null : ipl.toByteArray())
		); // payload
		// The push-back flag and lower-layer id carry over from the incoming packet.
		mdp.setFlagged(ipl.getUsePushBack());
		mdp.setSequence(ipl.getLowerLayerId());

		payload=null;
		ipl=null;

		this.getNext().write(mdp);
	}
}
