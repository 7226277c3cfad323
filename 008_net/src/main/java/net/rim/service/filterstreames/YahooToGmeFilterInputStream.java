package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class YahooToGmeFilterInputStream extends ServiceToServiceFilterInputStream
{
	public Object readPacket() throws IOException
	{
		GmeHigherLayerPacket _gmePacket;
		_gmePacket = new GmeHigherLayerPacket();
		// Returns the packet read from the pipe. Any other object type throws ClassCastException.
		_gmePacket = (GmeHigherLayerPacket) getServiceToServicePipedInputStream().readObject();
		return _gmePacket;
	}
}
