package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.yahoo.YahooLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GmeToYahooFilterOutputStream
 */

public class GmeToYahooFilterOutputStream extends ServiceToServiceFilterOutputStream {

	public GmeToYahooFilterOutputStream() throws Throwable {
	}

	public void writePacket(Object object) throws IOException {

		YahooLowerLayerPacket toLowerLayer = new YahooLowerLayerPacket();

		GmeHigherLayerPacket fromServiceManager = (GmeHigherLayerPacket) object;

		// The source bytes become the device identification string, decoded with the platform
		// default charset.
		String source = new String(fromServiceManager.get_source());

		// The GME transaction identifier is carried as the Yahoo packet ID.
		toLowerLayer.setID(fromServiceManager.get_transactionIdentifier());
		toLowerLayer.setDeviceIdentficationString(source);
		toLowerLayer.setData(fromServiceManager.get_data());
		toLowerLayer.setLowerLayerId(fromServiceManager.getLowerLayerId());

		getServiceToServicePipedOutputStream().writeObject(toLowerLayer);
	}
}
