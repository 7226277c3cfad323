/*
 * Reads the next object from the pipe and returns it unchanged, failing with ClassCastException
 * unless it is a CmimePacket.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class CmimeInputFilter extends ServiceToServiceFilterInputStream
{

	@Override
	public Object readPacket()
	{
		CmimePacket aPacket =(CmimePacket)getServiceToServicePipedInputStream().readObject();
		return aPacket;
	}
}
