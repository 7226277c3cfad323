/*
 * Flattens each GpakLayerPacket into an MdpLowerLayerPacket and writes it to the piped output
 * stream. The new packet holds the byte forms of the source address, the destination address and
 * the payload.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.packet.GpakLayerPacket;
import net.rim.protocol.mdplayer.MdpLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GpakToMdpFilterOutputStream
 */

public class  GpakToMdpFilterOutputStream extends ServiceToServiceFilterOutputStream {
  
	private MdpLowerLayerPacket mdpLowerLayerPacket;
	public GpakToMdpFilterOutputStream()throws Throwable{

	}
	
    public void writePacket(Object object) throws IOException {

	    mdpLowerLayerPacket = new MdpLowerLayerPacket();
		GpakLayerPacket gpacket = (GpakLayerPacket) object;
		
		// Each address and the payload must be non-null, or the conversion call throws
		// NullPointerException and nothing is written.
		mdpLowerLayerPacket.setSourceAddress(gpacket.getSourceAddress().asByteArray());
		mdpLowerLayerPacket.setDestinationAddress(gpacket.getDestinationAddress().asByteArray());
		mdpLowerLayerPacket.setPayLoad(gpacket.getPayLoad().toByteArray());
   	 
		getServiceToServicePipedOutputStream().writeObject(mdpLowerLayerPacket);
		// Clearing the field after the write means no sent packet stays referenced between calls.
		mdpLowerLayerPacket = null;
    }
}
