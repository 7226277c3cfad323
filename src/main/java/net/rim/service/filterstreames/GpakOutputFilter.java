/*
 * Serializes each GpakMessage into the payload of a new UdpPacket and copies its endpoint, which
 * GpakInputFilter takes from the incoming raw packet, so the datagram keeps that address.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.packet.GpakMessage;
import net.rim.protocol.udplayer.UdpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GpakOutputFilter extends ServiceToServiceFilterOutputStream
{

	@Override
	public void writePacket(Object packet) throws IOException
	{
		GpakMessage aGpak = (GpakMessage)packet;
		UdpPacket aUdp = new UdpPacket();
		aUdp.setEndpoint(aGpak.getEndpoint());

		aUdp.setPayload(aGpak.asByteArray());
		getServiceToServicePipedOutputStream().writeObject(aUdp);
	}

}
