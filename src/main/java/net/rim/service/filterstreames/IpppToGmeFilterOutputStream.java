/*
 * Builds a GmeHigherLayerPacket from each IPLayerPacket and writes it to the piped output stream.
 * The packet is addressed to the IP packet's device id string and sourced from this stream's
 * service id. Its data is the serialized IP packet, or null for an IPLayerEmpty. The push-back
 * flag and lower-layer id are copied over.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.v10.IPLayerEmpty;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * IpppToGmeFilterOutputStream
 */

public class  IpppToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream {

	public IpppToGmeFilterOutputStream() throws Throwable{

		
	}
	
	public void writePacket(Object object) throws IOException {

		IPLayerPacket aIpPacket = (IPLayerPacket) object;
		byte[] data =  null;
		byte destinatinion[] = null;
		byte source[] = null;
		String idTmp = aIpPacket.getDeviceIdentificationString();

		// Only a leading lowercase 'u' is uppercased, e.g. "u123" becomes "U123". An empty id
		// makes charAt(0) throw StringIndexOutOfBoundsException.
		if (idTmp.charAt(0) == 'u')
				idTmp = 'U' + idTmp.substring(1);

		destinatinion = idTmp.getBytes();
		source = getSourceServiceId().getBytes();
		
		if(!(aIpPacket instanceof IPLayerEmpty))
			data = aIpPacket.toByteArray();
		else
			data = null;
		// The id argument comes from the IP packet. Null data here marks the empty case.
		GmeHigherLayerPacket gmePacket = new GmeHigherLayerPacket(0, new byte[0], destinatinion, false, aIpPacket.getID(), source, data);
		
		gmePacket.setUsePushBack(aIpPacket.getUsePushBack());
		gmePacket.setLowerLayerId(aIpPacket.getLowerLayerId());  
		
		getServiceToServicePipedOutputStream().writeObject(gmePacket);
		data = null;
	}
}
