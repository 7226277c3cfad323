package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gme.LowerLayerPacket;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream that converts MDP datagrams into GME lower layer packets.
 */
public class MdpToGmeFilterOutputStream
	extends ServiceToServiceFilterOutputStream {

	/**
	 * Write an object to the service to service pipe, which is then
	 * consumed on the other thread on the from service.
	 * @param packet The <code> Object</code> to be written to the pipe.
	 */
	@Override
	public void writePacket(Object packet) throws IOException {
		LowerLayerPacket lowerLayerPacket;
		lowerLayerPacket = new LowerLayerPacket();

		Datagram mdpDatagram = (Datagram) packet;
		lowerLayerPacket.setPayload(mdpDatagram.getBytes());
		byte[] sourceAddress = mdpDatagram.getSourceAddress();
		ByteArrayInputStream byteInput = new ByteArrayInputStream(sourceAddress);
		DataInputStream finplut = new DataInputStream(byteInput);
		// The first four bytes of the source address are read as a big-endian int; fewer than four
		// bytes throw EOFException.
		int pin = finplut.readInt();
		String strPin = null;

		// convert values that represent PINs 100000->16777216
		if( ( pin >= 100000 ) && ( pin <= 16777216 ) )
		{
			strPin = String.valueOf( pin );
		}
		else
		{
			strPin = Integer.toHexString( pin );
		}
			
		// The text is encoded with the platform default charset.
		lowerLayerPacket.setTrailer(strPin.getBytes());

		getServiceToServicePipedOutputStream().writeObject(lowerLayerPacket);
	}
}
