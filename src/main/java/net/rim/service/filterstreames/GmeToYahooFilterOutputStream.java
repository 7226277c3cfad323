/*
 * Maps each HigherLayerPacket to a new IPLayerLowerLayerPacket and writes it to the piped output
 * stream. The sequence becomes the id, and the trailer bytes become the device id string. The
 * payload and lower-layer id are copied unchanged.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.iplayer.IPLayerLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GmeToYahooFilterOutputStream
 */

public class GmeToYahooFilterOutputStream extends ServiceToServiceFilterOutputStream {

	public GmeToYahooFilterOutputStream() throws Throwable {
	}

	public void writePacket(Object object) throws IOException {

		IPLayerLowerLayerPacket toLowerLayer = new IPLayerLowerLayerPacket();

		HigherLayerPacket fromServiceManager = (HigherLayerPacket) object;

		// The trailer is decoded with the platform default charset. A null trailer makes the
		// String constructor throw NullPointerException before anything is sent.
		String source = new String(fromServiceManager.getTrailer());

		toLowerLayer.setID(fromServiceManager.getSequence());
		toLowerLayer.setDeviceIdentficationString(source);
		toLowerLayer.setData(fromServiceManager.getPayload());
		toLowerLayer.setLowerLayerId(fromServiceManager.getLowerLayerId());

		getServiceToServicePipedOutputStream().writeObject(toLowerLayer);
	}
}
