/*
 * Receives a ProfileRecord, the type AddressPairWriter produces, and parses its payload as an
 * MdpPacketSizeConfig. It copies the record's source and destination onto the result and returns
 * it.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.protocol.mdp.ProfileRecord;
import net.rim.ippp.server.core.protocol.mdp.packet.MdpPacketSizeConfig;

public class GroupReader extends ChannelFactory {
	private ProfileRecord m;

	public GroupReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		this.m = (ProfileRecord) this.getSource().receive();
		MdpPacketSizeConfig pc = MdpPacketSizeConfig.parse(this.m.getPayload());
		pc.setSource(this.m.getSource());
		pc.setDestination(this.m.getDestination());
		// The record is disposed only after its payload, source and destination have all been
		// read.
		this.m.dispose();
		this.m = null;
		return pc;
	}
}
