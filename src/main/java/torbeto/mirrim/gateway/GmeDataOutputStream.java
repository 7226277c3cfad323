/*
 * Output filter that wraps each GmeHigherLayerPacket it receives in a GmeDataMessage and writes
 * that message to the piped stream.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GmeDataOutputStream
	extends ServiceToServiceFilterOutputStream
{
	public void writePacket(Object object) throws IOException
	{
		// Any other object fails here with a ClassCastException before anything is written.
		GmeHigherLayerPacket gmeHigherLayerPacket = (GmeHigherLayerPacket) object;//$JL-EXC$
		GmeDataMessage gmeDataMessage = new GmeDataMessage(gmeHigherLayerPacket);
		getServiceToServicePipedOutputStream().writeObject(gmeDataMessage);
	}
}
