package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SrpToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream
{

	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public SrpToGmeFilterOutputStream() throws Throwable
	{
	}

	private GmeLowerLayerPacket GmePacket;

	/**
	 * Writes the packet to the filter output stream. Converts the SRP packet to GME packet.
	 * 
	 * @param object
	 *            The SRP packet
	 * @throws IOException
	 *             if anything is wrong with the output stream
	 */
	public void writePacket(Object object) throws IOException
	{
		try
		{
			SRPpacket SRPacket = (SRPpacket) object;
			GmePacket = new GmeLowerLayerPacket();

			// Try to understand what the command in the SRP packet says
			if ((SRPacket.getCommand().getTag() == 5) || (SRPacket.getCommand().getTag() == 8))
			{
				// The payload is the data of the third data element
				GmePacket.set_data(SRPacket.getDataElementAt(2).getData());
			}
			else if ((SRPacket.getCommand().getTag() == 9) || (SRPacket.getCommand().getTag() == 25))
			{
				// Only tags 9 and 25 set the type. Tags 5 and 8 leave the type untouched, and any
				// other tag sends a packet with neither type nor data set here.
				GmePacket.set_type(SRPacket.getCommand().getTag()); // set the type.
				// For these tags a zero data length means no data is set. Otherwise the data comes
				// from the second element, at index 1.
				if (SRPacket.getDataLength() != 0)
				{
					GmePacket.set_data(SRPacket.getDataElementAt(1).getData());
				}
			}
			// The UID is copied for every tag, including ones not matched above.
			GmePacket.setLowerLayerId(SRPacket.getUID());
			// Send it down the pipe to the GME service
			getServiceToServicePipedOutputStream().writeObject(GmePacket);
			GmePacket = null;
		}
		catch (Throwable t)
		{
			throw new IOException(t.toString());
		}
	}
}
