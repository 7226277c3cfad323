/*
 * Returns the next object from the piped input stream unchanged, cast to GmeHigherLayerPacket. Any
 * other type throws ClassCastException.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * IpppToGmeFilterInputStream
 */

public class  IpppToGmeFilterInputStream extends ServiceToServiceFilterInputStream {
   
	/**
	 * Holds the last packet read, since readPacket never clears it.
	 */
	GmeHigherLayerPacket _gmePacket;	
	   	
	public IpppToGmeFilterInputStream() throws Throwable{

	}
	/**
	  * ritorna l'oggetto ottenuto in decoding
	  */
	public Object readPacket()throws IOException{

		_gmePacket = (GmeHigherLayerPacket)getServiceToServicePipedInputStream().readObject();

		return _gmePacket;
	}
}
