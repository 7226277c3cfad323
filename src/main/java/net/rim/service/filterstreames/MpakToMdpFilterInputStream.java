package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.MdpLowerLayerPacket;
import net.rim.protocol.mdplayer.packet.MdpLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input side of the pipe: turns each MDP lower layer packet read from the pipe into an MDP layer
 * packet with the same addresses.
 */
public class MpakToMdpFilterInputStream extends ServiceToServiceFilterInputStream
{

	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public MpakToMdpFilterInputStream() throws Throwable
	{

	}

	private MdpLowerLayerPacket mdpLowerLayerPacket;

	/**
	 * Reads the packet from the filter input stream. Converts the MDP lower layer packet to an MDP layer packet.
	 * 
	 * @return MDPPacket
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		mdpLowerLayerPacket = (MdpLowerLayerPacket) getServiceToServicePipedInputStream().readObject();

		MdpLayerPacket mdpPacket = MdpLayerPacket.create(mdpLowerLayerPacket.getPayLoad());

		mdpPacket.setSourceAddress(mdpLowerLayerPacket.getSourceAddress());
		mdpPacket.setDestinationAddress(mdpLowerLayerPacket.getDestinationAddress());

		// The lower layer packet is reset only after its payload and both addresses have been
		// copied out.
		mdpLowerLayerPacket.reset();
		mdpLowerLayerPacket = null;

		return mdpPacket;
	}
}
