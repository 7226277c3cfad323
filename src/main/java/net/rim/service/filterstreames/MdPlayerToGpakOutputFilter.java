/*
 * Encodes each MdpMessage into the payload of a new GpakPacket and copies its source and
 * destination addresses across; VersionInputFilter reads GpakPacket addresses as 4-byte big-endian
 * ints.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakPacket;
import net.rim.protocol.mdplayer.packet.MdpMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MdPlayerToGpakOutputFilter extends ServiceToServiceFilterOutputStream {

	@Override
	public void writePacket(Object packet) throws IOException {
		MdpMessage aTransmittedMdPlayer = (MdpMessage) packet;
		GpakPacket aPacket = new GpakPacket();
		aPacket.setPayload(aTransmittedMdPlayer.encode());
		aPacket.setSourceAddress(aTransmittedMdPlayer.getSourceAddress());
		aPacket.setDestinationAddress(aTransmittedMdPlayer.getDestinationAddress());

		getServiceToServicePipedOutputStream().writeObject(aPacket);
	}

}
