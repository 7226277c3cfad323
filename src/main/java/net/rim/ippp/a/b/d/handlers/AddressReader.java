/*
 * Receives a DeviceAck from the source, parses its data into a RouteRecord and returns that
 * record, disposing the ack on the way.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.device.DeviceAck;
import net.rim.ippp.server.core.protocol.device.packet.RouteRecord;

public class AddressReader extends ChannelFactory {
	private DeviceAck m;

	public AddressReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		this.m = (DeviceAck) this.getSource().receive();
		RouteRecord p = RouteRecord.parse(this.m.getData());
		// Dispose runs only after parsing, so the ack's data is read while it is still intact.
		this.m.dispose();
		this.m = null;
		return p;
	}
}
