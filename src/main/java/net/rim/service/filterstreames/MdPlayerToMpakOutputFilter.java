/*
 * Encodes each MdpMessage into the payload of a new MpakPacket with the same source and
 * destination addresses; MpakTimestampInputFilter reads bytes 1 to 3 of an MpakPacket destination
 * address.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.packet.MdpMessage;
import net.rim.protocol.mpaklayer.MpakPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MdPlayerToMpakOutputFilter extends ServiceToServiceFilterOutputStream {

	@Override
	public void writePacket(Object packet) throws IOException {
		MdpMessage aTransmittedMdPlayer = (MdpMessage) packet;
		MpakPacket aPacket = new MpakPacket();
		aPacket.setPayload(aTransmittedMdPlayer.encode());
		aPacket.setSourceAddress(aTransmittedMdPlayer.getSourceAddress());
		aPacket.setDestinationAddress(aTransmittedMdPlayer.getDestinationAddress());

		getServiceToServicePipedOutputStream().writeObject(aPacket);
	}

}
