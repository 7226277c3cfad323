package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterOutputStream;

//No operation filter
public class NoOpOutputFilter extends ServiceToServiceFilterOutputStream
{
	/**
	 * Packets written here are discarded, and nothing reaches the downstream pipe.
	 */
	@Override
	public void writePacket(Object packet)
	{

		//do nothing
	}
}
