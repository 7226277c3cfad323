/*
 * Copies only the payload of an FsMessage into a new MpakRawPacket and writes it; the FsMessage
 * header is not carried over.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.fslayer.packet.FsMessage;
import net.rim.protocol.mpaklayer.MpakRawPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class FsLayerOutputFilter extends ServiceToServiceFilterOutputStream
{
	@Override
	public void writePacket(Object packet)
	{
		MpakRawPacket aRawPacket = new MpakRawPacket();
		aRawPacket.setPayload(((FsMessage)packet).getPayload());
		getServiceToServicePipedOutputStream().writeObject(aRawPacket);
	}
}
