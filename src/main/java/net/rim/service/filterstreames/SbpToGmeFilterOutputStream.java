/*
 * Turns each service book packet written to it into a GME higher layer packet and writes that
 * packet to the service-to-service pipe, carrying the device identification bytes, packet ID and
 * this stream's source service id.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.compressionencryption.CEFactory;
import net.rim.protocol.servicebookpusher.packet.SBpacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class SbpToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Constructor
	 * 
	 */
	public SbpToGmeFilterOutputStream() throws Throwable
	{
	}

	public void writePacket(Object object) throws IOException
	{
		try
		{

			ServiceToServicePipedOutputStream out = this.getServiceToServicePipedOutputStream();
			SBpacket sbPacket = (SBpacket) object;
			byte[] payload = sbPacket.asByteArray();
			// CEFactory.resetCE runs with the device identification bytes before every write to
			// the pipe.
			CEFactory.resetCE(sbPacket.getDeviceIdentificationString().getBytes());
			out.writeObject(new GmeHigherLayerPacket(0, new byte[0],
					sbPacket.getDeviceIdentificationString().getBytes(), null, false, sbPacket.getID().intValue(), this
							.getSourceServiceId().getBytes(), payload, true));

		}
		catch (Throwable t)
		{
			// Any failure, including an argument that fails the SBpacket cast, reaches the caller
			// as an IOException holding the throwable's toString text.
			throw new IOException(t.toString());
		}
	}
}
