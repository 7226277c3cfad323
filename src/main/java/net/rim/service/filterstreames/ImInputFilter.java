/*
 * Reads an im-layer LowerLayerPacket from the upstream pipe and parses its data into an ImPacket.
 * It copies the device id, id and lower-layer id across, and turns the flag into the persistent
 * setting.
 */
package net.rim.service.filterstreames;

import net.rim.device.im.packet.ImPacket;
import net.rim.protocol.im.LowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class ImInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() {
	LowerLayerPacket np = (LowerLayerPacket) getServiceToServicePipedInputStream()
		.readObject();
	ImPacket packet = ImPacket.fromBytes(np.getData());
	packet.setDeviceIdentificationString(np
		.getDeviceIdentificationString());
	packet.setId(np.getID());
	packet.setLowerLayerId(np.getLowerLayerId());
	packet.setPersistent(np.isFlag());
	return packet;
    }
}
