/*
 * Wraps the bytes of a BinaryValue in a new DeviceAck and forwards it to the next layer.
 * AddressReader parses DeviceAck data on the reading side.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.device.DeviceAck;
import net.rim.ippp.messaging.codec.BinaryValue;

// Converts a channel object into a device ACK.
public class AuthPacketWriter extends GmeLayer {
	private DeviceAck devAck;
	
	public AuthPacketWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		this.devAck = new DeviceAck();
		// Any other input type throws ClassCastException, and nothing is forwarded.
		BinaryValue cao = (BinaryValue) o;
		this.devAck.setData(cao.getValue());
		this.getNext().write(this.devAck);
		this.devAck = null;
	}
}
