/*
 * Builds a PacketRecord carrying only the id of the incoming RouteRecord and forwards it. All
 * other route fields are dropped.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.device.packet.RouteRecord;
import net.rim.ippp.server.core.protocol.registration.PacketRecord;

public class ProfileWriter extends GmeLayer  {
	private PacketRecord pe;

	public ProfileWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		RouteRecord p = (RouteRecord) o;
		this.pe = new PacketRecord();
		this.pe.setId(p.getId());
		this.getNext().write(this.pe);
		// Cleared only after the next layer returns.
		this.pe = null;
	}
}
