package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.MdpLowerLayerPacket;
import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts MPAK layer packets to MDP lower layer packets
 */
public class MpakToMdpFilterOutputStream extends ServiceToServiceFilterOutputStream
{
	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public MpakToMdpFilterOutputStream() throws Throwable
	{

	}

	private MdpLowerLayerPacket mdpLowerLayerPacket;

	/**
	 * Writes the packet to the filter output stream. Converts the MPAK packet to an MDP lower layer packet.
	 * 
	 * @param object
	 *            The MPAK Packet
	 * @throws IOException
	 *             if anything is wrong with the output stream
	 */
	public void writePacket(Object object) throws IOException
	{

		// A new lower layer packet is built on every call, and the field is cleared after a
		// successful write.
		mdpLowerLayerPacket = new MdpLowerLayerPacket();
		MpakLayerPacket mpakLayerPacket = (MpakLayerPacket) object;

		// Copy the 3 address bytes into a 4 byte address, leaving the first byte zero
		byte[] temp = mpakLayerPacket.getSourceAddress().asByteArray();
		// Example: MPAK address bytes {a, b, c} become {0, a, b, c}. The MPAK address needs at
		// least 3 bytes or the copy throws ArrayIndexOutOfBoundsException; any bytes after the
		// third are dropped.
		byte[] temp2 = new byte[4];

		for (int i = 0; i < 3; i++)
			temp2[i + 1] = temp[i];

		mdpLowerLayerPacket.setSourceAddress(temp2);

		temp = mpakLayerPacket.getDestinationAddress().asByteArray();
		temp2 = new byte[4];

		for (int i = 0; i < 3; i++)
			temp2[i + 1] = temp[i];

		mdpLowerLayerPacket.setDestinationAddress(temp2);

		mdpLowerLayerPacket.setPayLoad(mpakLayerPacket.getPayLoad().toByteArray());

		getServiceToServicePipedOutputStream().writeObject(mdpLowerLayerPacket);

		mdpLowerLayerPacket = null;
	}
}
