package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.smp.packet.SmpEmpty;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * This service wraps SMP packets in GME packets
 */
public class SmpToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public SmpToGmeFilterOutputStream() throws Throwable
	{
	}

	/**
	 * Writes the packet to output stream. Objects that are not SMP packets are ignored.
	 * 
	 * @param object
	 *            The SMP packet
	 * @throws IOException
	 *             if anything is wrong with the output stream
	 */
	public void writePacket(Object object) throws IOException
	{

		// Objects that are not SMP packets, including null, are dropped and nothing is written.
		if (object instanceof SmpPacket)
		{
			SmpPacket smpPacket = (SmpPacket) object;
			if (!(smpPacket instanceof SmpEmpty))
			{
				// Both branches use the same header fields and differ only in the payload, so a
				// change to the type, ID or source here must be made in both.
				getServiceToServicePipedOutputStream().writeObject(
						new HigherLayerPacket(32, new byte[0], smpPacket
								.getDeviceIdentificationString().getBytes(), false, smpPacket.getPacketID(),
								this.getSourceServiceId().getBytes(), smpPacket.asByteArray()));
			}
			else
			{
				// Empty SMP packets are sent without a payload
				getServiceToServicePipedOutputStream().writeObject(
						new HigherLayerPacket(32, new byte[0], smpPacket
								.getDeviceIdentificationString().getBytes(), false, smpPacket.getPacketID(),
								this.getSourceServiceId().getBytes(), (byte[]) null));
			}

		}
	}
}
