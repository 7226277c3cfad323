/*
 * Reads a BBMLowerLayerPacket from the upstream pipe and parses its data bytes into a BBMPacket.
 * It then copies the device id, packet id and compression flag onto that packet, so the caller
 * gets its transport metadata back.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.bbm.BBMLowerLayerPacket;
import net.rim.protocol.bbm.BBMPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class BbmLowerLayerInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() {
	BBMLowerLayerPacket lowerLayerPacket =
	    (BBMLowerLayerPacket) getServiceToServicePipedInputStream()
	    .readObject();
	BBMPacket packet =
	    BBMPacket.fromBytes(lowerLayerPacket.getData());

	packet.setDeviceIdentificationString(
		lowerLayerPacket.getDeviceIdentificationString());
	packet.setId(lowerLayerPacket.getID());
	packet.setCompressed(lowerLayerPacket.isCompressed());
	return packet;
    }
}
