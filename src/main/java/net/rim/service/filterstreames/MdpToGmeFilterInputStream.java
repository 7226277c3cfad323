/*
 * Returns the next object from the piped input stream unchanged, cast to GmeLowerLayerPacket. Any
 * other type throws ClassCastException.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * MdpToGmeFilterInputStream
 */

public class  MdpToGmeFilterInputStream extends ServiceToServiceFilterInputStream {
	
	/**
	 * Private Data
	 */	
	
	private GmeLowerLayerPacket gmeLowerLayerPacket;

	public MdpToGmeFilterInputStream()throws Throwable{
		
	}

	public Object readPacket() throws IOException {
		
		// The field keeps the last packet read, because it is never cleared.
		gmeLowerLayerPacket =(GmeLowerLayerPacket) getServiceToServicePipedInputStream().readObject();
	
		return gmeLowerLayerPacket;

	}

}
