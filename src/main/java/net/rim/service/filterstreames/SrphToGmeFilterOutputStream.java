package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * The filter stream on the output side of the pipe.
 */
public class SrphToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Writes the packet to the output stream.
	 * 
	 * @param object
	 *            The object needs to be written in the output stream.
	 */
	public void writePacket(Object object) throws IOException
	{
		// Pass the object through unchanged
		this.getServiceToServicePipedOutputStream().writeObject(object);
	}
}
