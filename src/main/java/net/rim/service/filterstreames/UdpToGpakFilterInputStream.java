package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakLowerLayerPacket;
import net.rim.protocol.gpaklayer.packet.GpakLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input side of the pipe: rebuilds a GPAK layer packet from each lower layer packet's payload and
 * copies over its device dispatcher identifier.
 */
public class UdpToGpakFilterInputStream extends ServiceToServiceFilterInputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public UdpToGpakFilterInputStream() throws Throwable
	{
	}

	private GpakLowerLayerPacket gpakLowerLayerPacket;

	/**
	 * Reads the packet from the filter input stream. Converts the GPAK lower layer packet to a GPAK layer packet.
	 * 
	 * @return GPAKPacket
	 * @throws IOException
	 *             If anything is wrong with the input stream
	 */
	public Object readPacket() throws IOException
	{
		gpakLowerLayerPacket = (GpakLowerLayerPacket) getServiceToServicePipedInputStream().readObject();
		GpakLayerPacket gpakLayerPacket = GpakLayerPacket.create(gpakLowerLayerPacket.getPayLoad());

		gpakLayerPacket.setDeviceDispatcherIdentifer(gpakLowerLayerPacket.getDeviceDispatcherIdentifer());

		// Reset comes only after the payload and the identifier have been copied out.
		gpakLowerLayerPacket.reset();
		gpakLowerLayerPacket = null;

		return gpakLayerPacket;
	}

}
