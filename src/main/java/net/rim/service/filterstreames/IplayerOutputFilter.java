/*
 * Converts each HigherLayerPacket written to it into an ip-layer LowerLayerPacket and forwards it.
 * The new packet gets the lower-layer id, the sequence as its id, the trailer decoded with the
 * platform charset as device identification, and the payload. The device id is not lower-cased
 * here.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.iplayer.LowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class IplayerOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) {
	LowerLayerPacket packet = new LowerLayerPacket();

	net.rim.protocol.gme.HigherLayerPacket hlp = (net.rim.protocol.gme.HigherLayerPacket) obj;

	packet.setLowerLayerId(hlp.getLowerLayerId());
	String devIdStr = new String(hlp.getTrailer());

	packet.setID(hlp.getSequence());
	packet.setDeviceIdentification(devIdStr);
	packet.setData(hlp.getPayload());
	getServiceToServicePipedOutputStream().writeObject(packet);
    }
}
