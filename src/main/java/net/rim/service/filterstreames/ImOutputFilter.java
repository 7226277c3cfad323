/*
 * Converts each GmePacket into an ImPacket, copying the payload, message id, lower-layer id,
 * encrypted flag and a lower-cased device id, and writes it on.
 */
package net.rim.service.filterstreames;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.im.ImPacket;
import net.rim.protocol.im.logging.ImLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class ImOutputFilter extends ServiceToServiceFilterOutputStream
{
	/**
	 * Read once at class initialization, so later changes to the feature are not seen by this
	 * filter.
	 */
	static boolean bbimeEnabled = Features.hasFeature("bbime");

	@Override
	public void writePacket(Object packet)
	{
		GmePacket aPushPacket = (GmePacket)packet;

		//With bbime enabled only encrypted packets are passed on
		if(bbimeEnabled && !aPushPacket.isEncrypted()){
			// Such packets are only logged and never written, so nothing reaches the next stream.
			ImLogger.log(2,
					"Unencrypted packet dropped: " + new String(aPushPacket.getDeviceId()).toLowerCase() + " " + aPushPacket.getMessageId());
		}
		else{
		ImPacket cmime = new ImPacket();

		cmime.setData(aPushPacket.getPayload());
		cmime.setID(aPushPacket.getMessageId());

		cmime.setDeviceIdentificationString(new String(aPushPacket.getDeviceId()).toLowerCase());
		cmime.setLowerLayerId(aPushPacket.getLowerLayerId());
        cmime.setEncrypted(aPushPacket.isEncrypted());

		getServiceToServicePipedOutputStream().writeObject(cmime);
		cmime=null;
		}
	}

}
