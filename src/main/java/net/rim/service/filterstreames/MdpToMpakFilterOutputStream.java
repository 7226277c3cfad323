/*
 * Packs each MdpLayerPacket into an MpakHigherLayerPacket and writes it to the piped output
 * stream. The serialized packet becomes the payload, and the source and destination addresses are
 * carried over. On the packets it reads, MdpToMpakFilterInputStream uses only bytes 1 to 3 of the
 * destination and ignores the source.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.packet.MdpLayerPacket;
import net.rim.protocol.mpaklayer.MpakHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * MdpToMpakFilterOutputStream
 */

public class  MdpToMpakFilterOutputStream extends ServiceToServiceFilterOutputStream {
	
	/**
	 * Private Data
	 */	
	
	private MpakHigherLayerPacket mpakHigherLayerPacket;
	
	public MdpToMpakFilterOutputStream()throws Throwable{
		
	}

	public void writePacket(Object object) throws IOException {

		MdpLayerPacket mdpLayerPacket = (MdpLayerPacket)object;
		
		mpakHigherLayerPacket = new MpakHigherLayerPacket();
		
		//lavoro sui dati
		byte[] data = mdpLayerPacket.asBytes();
		mpakHigherLayerPacket.setPayLoad(data);
		
		//lavoro su source e destination
		
		byte[] source = mdpLayerPacket.getSourceAddress();
		byte[] dest = mdpLayerPacket.getDestinationAddress();
		
		mpakHigherLayerPacket.setSourceAddress(source);
		mpakHigherLayerPacket.setDestinationAddress(dest);
		
		getServiceToServicePipedOutputStream().writeObject(mpakHigherLayerPacket);
		
		// Clearing the field after the write means no sent packet stays referenced between calls.
		mpakHigherLayerPacket = null;
	}

}
