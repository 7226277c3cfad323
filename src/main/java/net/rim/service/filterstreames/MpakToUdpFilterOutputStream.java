package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.protocol.udplayer.UdpHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts MPAK layer packets to UDP higher layer packets
 */
public class MpakToUdpFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public MpakToUdpFilterOutputStream() throws Throwable
	{
	}

	private UdpHigherLayerPacket udpHigherLayerPacket;

	/**
	 * Writes the packet to the filter output stream. Converts the MPAK packet to a UDP higher layer packet.
	 * 
	 * @param object
	 *            MPAK packet.
	 * @throws IOException
	 *             If anything wrong with the output stream.
	 */
	public void writePacket(Object object) throws IOException
	{
		// Any object that is not an MpakLayerPacket throws ClassCastException before anything is
		// written.
		MpakLayerPacket mpakHigherLayerPacket = (MpakLayerPacket) object;

		udpHigherLayerPacket = new UdpHigherLayerPacket();

		// The MPAK packet's asByteArray() form becomes the UDP payload, not only its getPayLoad()
		// bytes.
		udpHigherLayerPacket.setPayLoad(mpakHigherLayerPacket.asByteArray());

		getServiceToServicePipedOutputStream().writeObject(udpHigherLayerPacket);
		udpHigherLayerPacket = null;
	}
}
