package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class SrpToGmeFilterInputStream extends ServiceToServiceFilterInputStream
{

	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public SrpToGmeFilterInputStream() throws Throwable
	{

	}

	private GmeLowerLayerPacket _gmePacket;

	/**
	 * Reads the GME lower layer packet from the filter input stream.
	 * 
	 * @return GmeLowerLayerPacket
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		// Returns the GmeLowerLayerPacket as it is, and it stays in _gmePacket until the next
		// read. Any other object type throws ClassCastException.
		_gmePacket = (GmeLowerLayerPacket) this.getServiceToServicePipedInputStream().readObject();
		return _gmePacket;
	}
}
