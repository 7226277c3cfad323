/*
 * Converts an MpakMessage into an MdpPacket whose 4-byte addresses hold the 3-byte source and
 * destination ids, with the message content serialized as the payload.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.MdpPacket;
import net.rim.protocol.mpaklayer.packet.MpakMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MpakToMdPlayerOutputFilter extends ServiceToServiceFilterOutputStream {

	@Override
	public void writePacket(Object packet) throws IOException {
		MdpPacket pushPacket = new MdpPacket();
		MpakMessage st = (MpakMessage) packet;

		// set srcAddress
		// set dstAddress
		byte[] addrBuf = st.getSourceId().asByteArray();
		// Byte 0 stays zero and the first 3 id bytes fill bytes 1 to 3, so an id of
		// {0x0A,0x0B,0x0C} becomes {0x00,0x0A,0x0B,0x0C}; an id shorter than 3 bytes throws.
		byte[] appAddr = new byte[4];
		for (int i = 0; i < 3; i++)
			appAddr[i + 1] = addrBuf[i];
		pushPacket.setSourceAddress(appAddr);

		byte[] contentId = st.getDestinationId().asByteArray();
		byte[] requestId = new byte[4];
		for (int i = 0; i < 3; i++)
			requestId[i + 1] = contentId[i];
		pushPacket.setDestinationAddress(requestId);

		pushPacket.setPayload(st.getContent().toByteArray());

		getServiceToServicePipedOutputStream().writeObject(pushPacket);
	}

}
