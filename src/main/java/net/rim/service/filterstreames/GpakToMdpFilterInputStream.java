/*
 * Reads MdpLowerLayerPacket objects from the piped input stream and parses each payload with
 * MdpLayerPacket.create. It copies the source and destination addresses onto the parsed packet,
 * then resets the lower packet.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.MdpLowerLayerPacket;
import net.rim.protocol.mdplayer.packet.MdpLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GpakToMdpFilterInputStream
 */

public class  GpakToMdpFilterInputStream extends ServiceToServiceFilterInputStream {
	
	/**
	 * Private Data
	 */	
	
	private MdpLowerLayerPacket mdpLowerLayerPacket;

	public GpakToMdpFilterInputStream()throws Throwable{
		
	}
	
	 /** 
	  * ritorna l'oggetto ottenuto in decoding
	  */
	public Object readPacket() throws IOException {

		mdpLowerLayerPacket = (MdpLowerLayerPacket)getServiceToServicePipedInputStream().readObject();		
		MdpLayerPacket aMdpLayerPacket = MdpLayerPacket.create(mdpLowerLayerPacket.getPayLoad());		
		aMdpLayerPacket.setSourceAddress(mdpLowerLayerPacket.getSourceAddress());
		aMdpLayerPacket.setDestinationAddress(mdpLowerLayerPacket.getDestinationAddress());		
		// Reset comes last, once the payload and both addresses have been read out of the lower
		// packet.
		mdpLowerLayerPacket.reset();
		mdpLowerLayerPacket = null;
		return aMdpLayerPacket;
	}

}
