package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakLowerLayerPacket;
import net.rim.protocol.udplayer.packet.UdpLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts UDP layer packets to GPAK lower layer packets
 */
public class UdpToGpakFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public UdpToGpakFilterOutputStream() throws Throwable
	{
	}

	private GpakLowerLayerPacket gpakLowerLayerPacket;

	/**
	 * Writes the packet to the filter output stream. Converts the UDP packet to GPAK packet.
	 * 
	 * @param object
	 *            The UDP Packet
	 * @throws IOException
	 *             if anything is wrong with the output stream
	 */
	public void writePacket(Object object) throws IOException
	{
		gpakLowerLayerPacket = new GpakLowerLayerPacket();
		UdpLayerPacket udpLayerPacket = (UdpLayerPacket) object;

		// The UDP source address becomes the device dispatcher identifier, which the input side
		// copies back onto the rebuilt GPAK packet.
		gpakLowerLayerPacket.setDeviceDispatcherIdentifer(udpLayerPacket.getSourceAddress());
		// Only the payload and that identifier go down the pipe; the UDP destination address is
		// not carried.
		gpakLowerLayerPacket.setPayLoad(udpLayerPacket.getPayLoad());

		getServiceToServicePipedOutputStream().writeObject(gpakLowerLayerPacket);
		gpakLowerLayerPacket = null;
	}

}
