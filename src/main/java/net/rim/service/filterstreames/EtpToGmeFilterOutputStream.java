package net.rim.service.filterstreames;

import net.rim.protocol.etp.packet.EtpPacket;
import net.rim.protocol.gme.LowerLayerPacket;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.GmeException;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

/** 
 * Output stream that converts ETP packets into GME lower layer packets.
 */
public class EtpToGmeFilterOutputStream
	extends ServiceToServiceFilterOutputStream {

	/**
	 * Write an object to the service to service pipe, which is then
	 * consumed on the other thread on the from service.
	 * @param packet The <code> Object</code> to be written to the pipe.
	 */
	@Override
	public void writePacket(Object packet) {
		EtpPacket etpPacket = (EtpPacket) packet;
		LowerLayerPacket returnPacket = null;

		// If parsing throws GmeException, nothing is written and the call returns normally.
		try {
			// The payload is parsed only to read its routing fields; the bytes written stay the
			// original unparsed ones.
			GmeMessage gmeMessage =
				GmeMessage.parse(etpPacket.getPayload(), null);
			returnPacket = new LowerLayerPacket();
			returnPacket.setHeader(gmeMessage.getDestination());
			returnPacket.setTrailer(gmeMessage.getSource());
			returnPacket.setSequence(gmeMessage.getTransactionId());

			// Only data messages carry a payload; other message types go out with header, trailer
			// and sequence alone.
			if (gmeMessage instanceof DataMessage) {
				returnPacket.setPayload(etpPacket.getPayload());
			}
			getServiceToServicePipedOutputStream().writeObject(returnPacket);

		} catch (Exception e) {
			// parse throws its GmeException undeclared; anything else goes on
			if (!(e instanceof GmeException)) throw e;
		}
	}
}
