/*
 * Turns a RouteRecord into a ProfileRecord for the next layer. It packs the first three bytes of
 * each address into a four-byte array and carries the record's data as the payload, holding the
 * new record in a field only for the duration of the call.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.device.packet.RouteRecord;
import net.rim.ippp.server.core.protocol.mdp.ProfileRecord;

public class AddressPairWriter extends GmeLayer {
	private ProfileRecord ape;

	public AddressPairWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		this.ape = new ProfileRecord();
		RouteRecord p = (RouteRecord) o;

		// the first three address bytes are stored in 4-byte buffers

		byte[] aName = p.getSource().getBytes();
		byte[] sName=new byte[4];

		// Index 0 stays zero, so a source of "ABCD" gives {0,'A','B','C'}. The address is encoded
		// with the platform default charset, and fewer than three bytes throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<3; i++) {
			sName[i + 1]=aName[i]; // offset by 1
		}
		this.ape.setSource(sName);

		byte[] dName = p.getDestination().getBytes();
		byte[] dAddr=new byte[4];
		for (int i=0; i<3; i++) {
			dAddr[i + 1]=dName[i]; // offset by 1
		}
		this.ape.setDestination(dAddr);

		this.ape.setPayload(p.getData().toByteArray());
		this.getNext().write(this.ape);
		// Cleared only after the next layer returns, so an exception there leaves the record
		// referenced.
		this.ape = null;
	}
}
