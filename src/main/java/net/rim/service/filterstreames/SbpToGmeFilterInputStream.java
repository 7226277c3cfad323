package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

public class SbpToGmeFilterInputStream extends ServiceToServiceFilterInputStream
{

	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public SbpToGmeFilterInputStream() throws Throwable
	{

	}

	/**
	 * Reads the packet from the filter input stream
	 * 
	 * @return Object
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		// Passes the object read from the pipe through unchanged, so callers get whatever type the
		// output side wrote.
		return (this.getServiceToServicePipedInputStream().readObject());

	}

}
