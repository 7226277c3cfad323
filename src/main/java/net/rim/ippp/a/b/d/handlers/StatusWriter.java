/*
 * Maps a GmePacket onto a LowerLayerPacket for the next layer. The address becomes the label, the
 * payload text the name, the IV the payload and the name the code. MappingReader reads these same
 * fields back.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.gme.GmePacket;
import net.rim.ippp.server.core.protocol.yahoo.LowerLayerPacket;

public class StatusWriter extends GmeLayer {
	public StatusWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		LowerLayerPacket lowerlayer = new LowerLayerPacket();
		GmePacket gpm = (GmePacket) o;
		// Decoded with the platform default charset.
		String data2 = new String(gpm.getPayload());
		lowerlayer.setLabel(gpm.getAddress());
		lowerlayer.setDisName(data2);
		lowerlayer.setPayload(gpm.getIv());
		lowerlayer.setDisCode(gpm.getName());
		this.getNext().write(lowerlayer);
	}
}
