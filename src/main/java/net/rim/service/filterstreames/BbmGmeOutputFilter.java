/*
 * Converts each ImPacket written to this stream into a HigherLayerPacket, then forwards it down
 * the service-to-service pipe. The HigherLayerPacket carries the device id, the packet id, this
 * service's source id and the serialized packet.
 */
package net.rim.service.filterstreames;

import net.rim.application.ipproxyservice.Features;
import net.rim.device.im.packet.ImPacket;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class BbmGmeOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) {
	ImPacket packet = (ImPacket) obj;

	boolean bbime = Features.hasFeature("bbime");
	// An empty ImPacket gives a null payload, not an empty array. The "bbime" feature is looked up
	// again on every write.
	HigherLayerPacket hlp = new HigherLayerPacket(0,
		new byte[0],
		packet.getDeviceIdentificationString().getBytes(),
		false,
		bbime,
		packet.getId(),
		getSourceServiceId().getBytes(),
		packet.isEmpty() ? null : packet.toByteArray());
	hlp.setLowerLayerId(packet.getLowerLayerId());
	hlp.setRetryCount(packet.getStatus());
	getServiceToServicePipedOutputStream().writeObject(hlp);
    }
}
