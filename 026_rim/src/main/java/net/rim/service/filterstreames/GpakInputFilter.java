/*
 * Reads a GpakRawPacket from the pipe and parses its payload into a GpakMessage.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakRawPacket;
import net.rim.protocol.gpaklayer.packet.GpakMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GpakInputFilter extends ServiceToServiceFilterInputStream
{

	@Override
	public Object readPacket() throws IOException
	{
		GpakRawPacket aPacket =(GpakRawPacket)getServiceToServicePipedInputStream().readObject();
		
		GpakMessage aGpak = GpakMessage.parse(
			aPacket.getPayload());
		// The endpoint comes from the raw packet, not the payload; GpakOutputFilter copies a
		// GpakMessage's endpoint back onto the outgoing UdpPacket.
		aGpak.setEndpoint(aPacket.getEndpoint());
		
		return aGpak;
		
	}

}
