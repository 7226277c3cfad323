/*
 * Builds a RouteEntry from a RouteRecord's destination bytes and id and forwards it. The
 * destination string is encoded with the platform default charset.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.device.packet.RouteRecord;
import net.rim.ippp.server.core.protocol.route.RouteEntry;

public class RouteEntryWriter extends GmeLayer {
	private RouteEntry re;

	public RouteEntryWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		RouteRecord m = (RouteRecord) o;
		this.re = new RouteEntry();
		this.re.setDestination(m.getDestination().getBytes());
		this.re.setId(m.getId());
		this.getNext().write(this.re);
		// Cleared only after the next layer returns.
		this.re = null;
	}
}
