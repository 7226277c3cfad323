/*
 * Builds a UdpDatagram from the payload of each UdpPacket read; the payload is given to the
 * constructor and then set again, and no other UdpPacket field is copied.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.udplayer.UdpPacket;
import net.rim.protocol.udplayer.packet.UdpDatagram;
import net.rim.service.ServiceToServiceFilterInputStream;

public class UdpInputFilter extends ServiceToServiceFilterInputStream
{

	@Override
	public Object readPacket()
	{
		//Explicitly populate the data packet
		UdpPacket aPacket = (UdpPacket)getServiceToServicePipedInputStream().readObject();
		UdpDatagram aDataPacket = new UdpDatagram(aPacket.getPayload());
		aDataPacket.setPayload(aPacket.getPayload());
		return aDataPacket;
	}
}
