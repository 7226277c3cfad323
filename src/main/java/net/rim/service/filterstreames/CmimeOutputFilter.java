/*
 * Converts each HigherLayerPacket written to it into a CmimePacket and forwards it. The id comes
 * from the sequence, the device id from the trailer bytes decoded with the platform charset, and
 * the data from the payload.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class CmimeOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) {
	CmimePacket packet = new CmimePacket();

	net.rim.protocol.gme.HigherLayerPacket hlp = (net.rim.protocol.gme.HigherLayerPacket) obj;
	String devIdStr = new String(hlp.getTrailer());

	packet.setID(hlp.getSequence());
	packet.setDeviceIdentificationString(devIdStr);
	packet.setData(hlp.getPayload());
	getServiceToServicePipedOutputStream().writeObject(packet);
    }
}
