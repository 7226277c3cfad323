/*
 * Packs each MdpLayerPacket into a GpakHigherLayerPacket and writes it to the piped output stream.
 * The serialized MDP packet from asBytes becomes the payload, and the source and destination
 * address arrays are carried over. MdpToGpakFilterInputStream reads such address arrays back as
 * four-byte big-endian ints.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakHigherLayerPacket;
import net.rim.protocol.mdplayer.packet.MdpLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * MdpToGpakFilterOutputStream
 */

public class  MdpToGpakFilterOutputStream extends ServiceToServiceFilterOutputStream {
	
	/**
	 * Private Data
	 */	
	private GpakHigherLayerPacket gpakHigherLayerPacket;
	
	public MdpToGpakFilterOutputStream()throws Throwable{

	}
	
	public void writePacket(Object object) throws IOException {

		MdpLayerPacket mdpLayerPacket = (MdpLayerPacket)object;
		
		gpakHigherLayerPacket = new GpakHigherLayerPacket();
		
		//lavoro sui dati
		byte[] data = mdpLayerPacket.asBytes();
		gpakHigherLayerPacket.setPayLoad(data);
		
		//lavoro su source e destination		
		byte[] source = mdpLayerPacket.getSourceAddress();
		byte[] dest = mdpLayerPacket.getDestinationAddress();
		
		gpakHigherLayerPacket.setSourceAddress(source);
		gpakHigherLayerPacket.setDestinationAddress(dest);
		
		getServiceToServicePipedOutputStream().writeObject(gpakHigherLayerPacket);
		
		// Clearing the field after the write means no sent packet stays referenced between calls.
		gpakHigherLayerPacket = null;
	}
}
