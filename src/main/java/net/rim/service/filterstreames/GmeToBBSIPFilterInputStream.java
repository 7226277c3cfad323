package net.rim.service.filterstreames;

import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input stream that converts GME packets into BBSIP packets.
 */
public class GmeToBBSIPFilterInputStream
		extends ServiceToServiceFilterInputStream {
	
	
	/**
	 * Read the packet read from the service to service pipe.
	 * @return The <code>Object</code> returned reading from the pipe.
	 */
	@Override
	public Object readPacket(){
		BBSIP2Packet bbsPkt = null;

		HigherLayerPacket message =
			(HigherLayerPacket) getServiceToServicePipedInputStream().readObject();
		// The trailer bytes are decoded with the platform default charset.
		String trailer = new String(message.getTrailer());
		bbsPkt = new BBSIP2Packet(trailer, message.getPayload());
		return bbsPkt;

	}
}
