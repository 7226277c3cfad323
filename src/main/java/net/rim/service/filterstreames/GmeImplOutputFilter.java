/*
 * Wraps each GmePacket in a GmeEnvelope before writing it on; any other object fails the cast and
 * nothing is written.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.gme.implementation.packet.GmeEnvelope;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GmeImplOutputFilter extends ServiceToServiceFilterOutputStream
{


	@Override
	public void writePacket(Object packet)
	{

		GmePacket aGmePacket = (GmePacket)packet;
		getServiceToServicePipedOutputStream().writeObject(new GmeEnvelope(aGmePacket));
	}

}
