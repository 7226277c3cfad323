/*
 * Returns each object read from the service-to-service pipe as a GME higher layer packet, keeping
 * the last one in a field.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Reads <code>GmeHigherLayerPacket</code> objects from the pipe.
 */
public class CmimeToGmeFilterInputStream extends ServiceToServiceFilterInputStream 
{
	GmeHigherLayerPacket _gmePacket;
	
	public CmimeToGmeFilterInputStream() throws Throwable {}

	public Object readPacket() throws IOException {
		
	  _gmePacket      = new GmeHigherLayerPacket();
	  
	  // A null read passes through as null; an object of another type throws ClassCastException.
	  _gmePacket      = (GmeHigherLayerPacket) getServiceToServicePipedInputStream().readObject();

	  return _gmePacket;
	}
}
