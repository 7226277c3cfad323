/*
 * Returns each object read from the pipe unchanged, requiring it to be a GmePacket.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.GmePacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeInputFilter extends ServiceToServiceFilterInputStream
{

	@Override
	public Object readPacket()
	{

		GmePacket aPacket = (GmePacket)getServiceToServicePipedInputStream().readObject();
		return aPacket;
	}

}
