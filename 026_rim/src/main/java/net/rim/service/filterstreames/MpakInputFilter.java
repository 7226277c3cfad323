/*
 * Reads an MpakRawPacket and returns the MpakMessage parsed from its payload; no other field of
 * the raw packet is carried over, and any other object type fails the cast.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakRawPacket;
import net.rim.protocol.mpaklayer.packet.MpakMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

public class MpakInputFilter extends ServiceToServiceFilterInputStream
{

	@Override
	public Object readPacket() throws IOException
	{
		MpakRawPacket aPacket =(MpakRawPacket)getServiceToServicePipedInputStream().readObject();
		MpakMessage aMpak =  MpakMessage.parse(aPacket.getPayload());
		
		return aMpak;
		
	}
}
