/*
 * Reads UdpHigherLayerPacket objects from the piped input stream and builds a UdpLayerPacket from
 * each payload. The device dispatcher identifier becomes the destination address.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.udplayer.UdpHigherLayerPacket;
import net.rim.protocol.udplayer.packet.UdpLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GpakToUdpFilterInputStream
 */

public class  GpakToUdpFilterInputStream extends ServiceToServiceFilterInputStream {
	
	/**
	 * Private Data
	 */	
	
	private UdpHigherLayerPacket udpHigherLayerPacket;

	public GpakToUdpFilterInputStream()throws Throwable{
	}
	
	 /** 
	  * ritorna l'oggetto ottenuto in decoding
	  */
	public Object readPacket() throws IOException {

		udpHigherLayerPacket = (UdpHigherLayerPacket)getServiceToServicePipedInputStream().readObject();		
		// The payload is passed to the constructor and then set again below, so the payload field
		// holds these bytes whatever the constructor keeps.
		UdpLayerPacket udpLayerPacket = new UdpLayerPacket(udpHigherLayerPacket.getPayLoad());
		udpLayerPacket.setDestinationAddress(udpHigherLayerPacket.getDeviceDispatcherIdentifer());
		udpLayerPacket.setPayLoad(udpHigherLayerPacket.getPayLoad());	
		// The higher packet is reset only after its identifier and payload have been read.
		udpHigherLayerPacket.reset();
		udpHigherLayerPacket = null;
		return udpLayerPacket;
	}

}
