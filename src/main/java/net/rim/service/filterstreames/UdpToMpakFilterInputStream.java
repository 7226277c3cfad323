package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakLowerLayerPacket;
import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input side of the pipe: rebuilds an MPAK layer packet from the payload alone. No address or
 * identifier is taken from the lower layer packet.
 */
public class UdpToMpakFilterInputStream extends ServiceToServiceFilterInputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public UdpToMpakFilterInputStream() throws Throwable
	{
	}

	private MpakLowerLayerPacket mpakLowerLayerPacket;

	/**
	 * Reads the packet from the filter input stream. Converts the UDP packet to MPAK packet.
	 * 
	 * @return MPAKPacket
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{

		mpakLowerLayerPacket = (MpakLowerLayerPacket) getServiceToServicePipedInputStream().readObject();
		MpakLayerPacket mpakLayerPacket = MpakLayerPacket.create(mpakLowerLayerPacket.getPayLoad());

		mpakLowerLayerPacket.reset();
		mpakLowerLayerPacket = null;
		return mpakLayerPacket;
	}

}
