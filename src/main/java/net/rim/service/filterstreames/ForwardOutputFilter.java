/*
 * Accepts objects of any type; no check or copy happens before the downstream write.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class ForwardOutputFilter extends ServiceToServiceFilterOutputStream
{
	//Forward - writes packets on unchanged

	@Override
	public void writePacket(Object packet)
	{
		getServiceToServicePipedOutputStream().writeObject(packet);
	}

}
