/*
 * Accepts any object type from the pipe, since it skips the cast that the typed input filters
 * apply.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

public class ReadThroughInputFilter extends ServiceToServiceFilterInputStream
{
	//Read through - returns packets unchanged
	@Override
	public Object readPacket()
	{
		Object aPacket = getServiceToServicePipedInputStream().readObject();
		return aPacket;
	}
}
