package net.rim.service.filterstreames;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream that converts CMIME packets into GME higher layer packets.
 */
public class CmimeFilterOutputStream
	extends ServiceToServiceFilterOutputStream {

	/**
	 * Write a packet to the service to service pipe for a consumer thread
	 * to read.
	 * @param packet The <code>Object</code> packet to write.
	 */
	@Override
	public void writePacket(Object packet) {
		CmimePacket cmimePkt = (CmimePacket) packet;
		byte[] b = cmimePkt.toByteArray();

		// A null or empty serialized packet is sent as a null payload; both boolean flags are
		// false.
		HigherLayerPacket layer =
			new HigherLayerPacket(
				0,
				new byte[0],
				cmimePkt.getDeviceIdentificationString().getBytes(),
				false,
				false,
				cmimePkt.getID(),
				getSourceServiceId().getBytes(),
				((b != null) && (b.length != 0)
					? b
					: null));
		layer.setUsePushBack(cmimePkt.getUsePushBack());

		getServiceToServicePipedOutputStream().writeObject(layer);
		layer = null;

	}
}
