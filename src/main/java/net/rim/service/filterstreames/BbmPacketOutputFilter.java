/*
 * Maps each BBMPacket written to it onto a HigherLayerPacket and forwards it, treating ACKs
 * differently from other packets. For an ACK, the address (or the shared default) becomes the
 * target bytes and the device id moves into the lower-layer id. An ACK also gets ack-required and
 * status 1, plus its routing tags and error details. For any other packet, the device id is the
 * target and the status becomes the retry count.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.bbm.BBMPacket;
import net.rim.protocol.bbm.BBMSharedData;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class BbmPacketOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) {
	BBMPacket packet = (BBMPacket) obj;
	boolean ack = packet.getType() == BBMPacket.Type.ACK;

	String devIdStr = packet.getDeviceIdentificationString();
	String address = packet.getAddress();
	if (ack && address == null)
	    address = BBMSharedData.getDefaultAddress();

	HigherLayerPacket hlp = new HigherLayerPacket(0,
		new byte[0],
		ack ? address.getBytes() : devIdStr.getBytes(),
		packet.isCompressed(),
		packet.isEncrypted(),
		packet.getId(),
		getSourceServiceId().getBytes(),
		packet.isEmpty() ? null : packet.toByteArray());

	hlp.setLowerLayerId(ack ? devIdStr : null);
	hlp.setUsePushBack(packet.isUsePushBack());
	if (ack) {
	    hlp.setAckRequired(true);
	    hlp.setStatus(1);
	    hlp.setRoutingTags(packet.getRoutingTags());
	    // Error details are copied only for compressed ACKs whose error code is at least 48. For
	    // example, code 47 copies nothing, while code 48 sets the fragment index and, when a
	    // message exists, the fragment data.
	    if (packet.isCompressed() && packet.getErrorCode() >= 48) {
		hlp.setFragmentIndex(packet.getErrorCode());
		if (packet.getErrorMessage() != null) {
		    hlp.setFragmentData(packet.getErrorMessage().getBytes());
		}
	    }
	} else {
	    hlp.setRetryCount(packet.getStatus());
	}
	getServiceToServicePipedOutputStream().writeObject(hlp);
    }
}
