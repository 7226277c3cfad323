package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakLowerLayerPacket;
import net.rim.protocol.udplayer.packet.UdpLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts UDP layer packets to MPAK lower layer packets
 */
public class UdpToMpakFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public UdpToMpakFilterOutputStream() throws Throwable
	{
	}

	private MpakLowerLayerPacket mpakLowerLayerPacket;

	/**
	 * Writes the packet to the filter output stream. Converts the UDP packet to MPAK packet.
	 * 
	 * @param object
	 *            The UDP Packet
	 * @throws IOException
	 *             if anything is wrong with the output stream
	 */
	public void writePacket(Object object) throws IOException
	{

		// A new packet is built on every call, and the field is cleared after a successful write.
		mpakLowerLayerPacket = new MpakLowerLayerPacket();
		UdpLayerPacket udpLayerPacket = (UdpLayerPacket) object;

		// Only the payload is passed on; the UDP addresses are not copied to the lower layer
		// packet.
		mpakLowerLayerPacket.setPayLoad(udpLayerPacket.getPayLoad());

		getServiceToServicePipedOutputStream().writeObject(mpakLowerLayerPacket);
		mpakLowerLayerPacket = null;
	}
}
