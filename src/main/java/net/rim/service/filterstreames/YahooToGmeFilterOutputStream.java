/*
 * Wraps each Yahoo packet in a GME higher layer packet and writes it to the service-to-service
 * pipe, keeping the Yahoo packet's lower layer id.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class YahooToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	public YahooToGmeFilterOutputStream() throws Throwable
	{
	}

	public void writePacket(Object object) throws IOException
	{
		// A non-Yahoo object throws ClassCastException here, which is not wrapped as an
		// IOException.
		YahooPacket yahooPacket = (YahooPacket) object;

		HigherLayerPacket gmePacket = new HigherLayerPacket(0, new byte[0], yahooPacket
				.getDeviceIdentificationString().getBytes(), false,
				yahooPacket.getId(), this.getSourceServiceId().getBytes(), yahooPacket.toByteArray());

		// keep the LowerLayerId in GME packets.
		gmePacket.setLowerLayerId(yahooPacket.getLowerLayerId());

		getServiceToServicePipedOutputStream().writeObject(gmePacket);
	}
}
