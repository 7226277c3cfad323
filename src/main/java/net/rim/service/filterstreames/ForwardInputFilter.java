/*
 * Returns each object read from the pipe as is, with no cast or conversion.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

public class ForwardInputFilter extends ServiceToServiceFilterInputStream
{
	@Override
	public Object readPacket()
	{
		Object aPacket = getServiceToServicePipedInputStream().readObject();
		return aPacket;
	}
}
