/*
 * Copies the address and id of a DeviceRecord into a new FrameRecord and forwards it. Any other
 * input type throws ClassCastException.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.identity.FrameRecord;
import net.rim.ippp.server.core.protocol.registration.packet.DeviceRecord;

public class SessionWriter extends GmeLayer {
	private FrameRecord se;

	public SessionWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		this.se = new FrameRecord();
		DeviceRecord m = (DeviceRecord) o;
		this.se.setAddress(m.getAddress());
		this.se.setId(m.getId());
		this.getNext().write(this.se);
		// Cleared only after the next layer returns.
		this.se = null;
	}
}
