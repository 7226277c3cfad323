package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * The filter stream on the input side of the pipe that returns the GME message read from the pipe.
 */
public class SrphToGmeFilterInputStream extends ServiceToServiceFilterInputStream
{

	/**
	 * Reads the packets from the input stream.
	 * 
	 * @return Object
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		// The cast makes any object other than a GmeMessage fail with ClassCastException rather
		// than with an IOException.
		GmeMessage gmeMessage = (GmeMessage) this.getServiceToServicePipedInputStream().readObject();
		return gmeMessage;
	}
}
