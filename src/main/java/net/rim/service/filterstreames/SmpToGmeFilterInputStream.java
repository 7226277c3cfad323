package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * The filter stream on the input side of the pipe that returns the GME packet read from the pipe.
 */
public class SmpToGmeFilterInputStream extends ServiceToServiceFilterInputStream
{
	HigherLayerPacket _gmePacket;

	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public SmpToGmeFilterInputStream() throws Throwable
	{
	}

	/**
	 * Reads the packets from the input stream
	 * 
	 * @return Object
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		// The last packet read stays in _gmePacket until the next read. Any object that is not a
		// GME higher layer packet throws ClassCastException instead of IOException.
		_gmePacket = (HigherLayerPacket) getServiceToServicePipedInputStream().readObject();
		return _gmePacket;
	}
}
