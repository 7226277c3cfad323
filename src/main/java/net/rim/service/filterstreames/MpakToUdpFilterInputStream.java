package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.udplayer.UdpHigherLayerPacket;
import net.rim.protocol.udplayer.packet.UdpLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input side of the pipe: wraps the payload of each UDP higher layer packet in a UDP layer packet.
 */
public class MpakToUdpFilterInputStream extends ServiceToServiceFilterInputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public MpakToUdpFilterInputStream() throws Throwable
	{
	}

	private UdpHigherLayerPacket udpHigherLayerPacket;

	/**
	 * Reads the packet from the filter input stream. Converts the UDP higher layer packet to a UDP layer packet.
	 * 
	 * @return UDPPacket
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		udpHigherLayerPacket = (UdpHigherLayerPacket) getServiceToServicePipedInputStream().readObject();
		UdpLayerPacket udpLayerPacket = new UdpLayerPacket(udpHigherLayerPacket.getPayLoad());
		udpLayerPacket.setPayLoad(udpHigherLayerPacket.getPayLoad());

		// Reset happens only after the payload has been handed to the new packet.
		udpHigherLayerPacket.reset();
		udpHigherLayerPacket = null;
		return udpLayerPacket;
	}
}
