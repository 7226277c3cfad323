/*
 * Puts only a UdpDatagram's payload into a new MpakRawPacket and writes it; MpakInputFilter reads
 * that type back by parsing its payload.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.mpaklayer.MpakRawPacket;
import net.rim.protocol.udplayer.packet.UdpDatagram;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class UdpOutputFilter extends ServiceToServiceFilterOutputStream
{
	@Override
	public void writePacket(Object packet)
	{
		//Wrap the UDP data and send it on
		MpakRawPacket aRawPacket = new MpakRawPacket();
		aRawPacket.setPayload(((UdpDatagram)packet).getPayload());
		getServiceToServicePipedOutputStream().writeObject(aRawPacket);
	}
}
