/*
 * Reads IPLayerLowerLayerPacket objects from the piped input stream and has YahooPacketFactory
 * build a packet from their raw data. It then copies the device id string, id and lower-layer id
 * onto the result.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerLowerLayerPacket;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.YahooPacketFactory;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GmeToYahooFilterInputStream
 */

public class  GmeToYahooFilterInputStream extends ServiceToServiceFilterInputStream {
	private IPLayerLowerLayerPacket aLowerLayerPacket;

	public Object readPacket() throws IOException {

		Object anYahooPacket = null;

		aLowerLayerPacket = (IPLayerLowerLayerPacket) getServiceToServicePipedInputStream().readObject();
		// The setters below cast the factory result to YahooPacket, so data the factory does not
		// turn into a YahooPacket ends in ClassCastException.
		anYahooPacket = YahooPacketFactory.create(aLowerLayerPacket.getData());
		((YahooPacket) anYahooPacket).setDeviceIdentificationString(aLowerLayerPacket.getDeviceIdentficationString());
		((YahooPacket) anYahooPacket).setId(aLowerLayerPacket.getID());
		((YahooPacket) anYahooPacket).setLowerLayerId(aLowerLayerPacket.getLowerLayerId());
		// The lower packet is reset only after every field has been copied out of it.
		aLowerLayerPacket.reset();
		aLowerLayerPacket = null;

		return anYahooPacket;
	}
}
