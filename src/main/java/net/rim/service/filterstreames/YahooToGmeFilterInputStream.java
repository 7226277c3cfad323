/*
 * Returns the next object from the service-to-service pipe unchanged, cast to a GME higher layer
 * packet; any other type fails the cast.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class YahooToGmeFilterInputStream extends ServiceToServiceFilterInputStream
{
	public Object readPacket() throws IOException
	{
		HigherLayerPacket _gmePacket;
		_gmePacket = (HigherLayerPacket) getServiceToServicePipedInputStream().readObject();
		return _gmePacket;
	}
}
