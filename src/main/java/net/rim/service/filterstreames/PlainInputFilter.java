/*
 * Returns the pipe's next object directly, with no cast or conversion.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

public class PlainInputFilter extends ServiceToServiceFilterInputStream
{

	@Override
	public Object readPacket()
	{
		return getServiceToServicePipedInputStream().readObject();
	}
}
