/*
 * Turns a GmePacket into a ServiceBookPushPacket carrying only the payload and the device id
 * decoded with the default charset; the message id and other GME fields are dropped.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.servicebookpusher.packet.ServiceBookPushPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class ServiceBookPusherOutputFilter extends ServiceToServiceFilterOutputStream {

	@Override
	public void writePacket(Object packet) {
		ServiceBookPushPacket aServiceBookPushPacket = new ServiceBookPushPacket();
		GmePacket aGmePacket = (GmePacket) packet;
		aServiceBookPushPacket.setDeviceIdentificationString(new String(aGmePacket
				.getDeviceId()));
		aServiceBookPushPacket.setData(aGmePacket.getPayload());
		getServiceToServicePipedOutputStream().writeObject(
				aServiceBookPushPacket);
	}

}
