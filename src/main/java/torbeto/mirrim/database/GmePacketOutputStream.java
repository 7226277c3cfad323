/*
 * Sends GME higher-layer packets on through a service-to-service pipe, each wrapped as a
 * GmeDataMessage object.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class GmePacketOutputStream extends ServiceToServiceFilterOutputStream
{
// No fields
	public GmePacketOutputStream()
	{
		super();
	}
	public void writePacket(Object object) throws IOException
	{
try
{
// Any other object type throws ClassCastException, which the catches below do not handle.
GmeHigherLayerPacket gpkt = (GmeHigherLayerPacket)
	object;
// A null pipe from this getter makes writeObject throw NullPointerException.
ServiceToServicePipedOutputStream pipedStream = this.getServiceToServicePipedOutputStream();
pipedStream.writeObject(new GmeDataMessage(gpkt));
}
catch(IllegalArgumentException e)
{
throw e;
}
catch(NullPointerException ee)
{
throw ee;
}
	}
}
