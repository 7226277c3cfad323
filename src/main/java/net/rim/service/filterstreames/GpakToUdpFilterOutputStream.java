/*
 * Wraps each GpakLayerPacket for the UDP side. Its device dispatcher identifier is kept, and the
 * whole packet, serialized by asByteArray, becomes the payload of a UdpHigherLayerPacket. That
 * packet is written to the piped output stream.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.packet.GpakLayerPacket;
import net.rim.protocol.udplayer.UdpHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GpakToUdpFilterOutputStream
 */

public class  GpakToUdpFilterOutputStream extends ServiceToServiceFilterOutputStream {
  
	private UdpHigherLayerPacket udpHigherLayerPacket;
	
	public GpakToUdpFilterOutputStream()throws Throwable{}
	
    public void writePacket(Object object) throws IOException {

		GpakLayerPacket gpacket = (GpakLayerPacket) object;
	    udpHigherLayerPacket = new UdpHigherLayerPacket();
		udpHigherLayerPacket.setDeviceDispatcherIdentifer(gpacket.getDeviceDispatcherIdentifer());
		udpHigherLayerPacket.setPayLoad(gpacket.asByteArray());		 
		getServiceToServicePipedOutputStream().writeObject(udpHigherLayerPacket);
		// Clearing the field after the write means no sent packet stays referenced between calls.
		udpHigherLayerPacket = null;
    }

}
