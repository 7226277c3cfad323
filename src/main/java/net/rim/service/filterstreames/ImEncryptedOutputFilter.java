/*
 * Converts each HigherLayerPacket written to it into an im-layer LowerLayerPacket and forwards it.
 * When the "bbime" feature is on and the packet is unencrypted, it logs a warning and drops the
 * packet.
 */
package net.rim.service.filterstreames;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.im.LowerLayerPacket;
import net.rim.protocol.im.logging.Logger2;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.log.LogService;

public class ImEncryptedOutputFilter extends ServiceToServiceFilterOutputStream {
    /**
     * Evaluated once when the class loads, so the value is fixed for the rest of the process.
     */
    static boolean bbimeEnabled = Features.hasFeature("bbime");

    @Override
    public void writePacket(Object obj) {
	net.rim.protocol.gme.HigherLayerPacket hlp = (net.rim.protocol.gme.HigherLayerPacket) obj;

	if (bbimeEnabled && !hlp.isEncrypted()) {
	    Logger2.log(
		    LogService.LEVEL_WARN,
		    "Unencrypted packet dropped: " +
		    new String(hlp.getTrailer()).toLowerCase() +
		    " " + hlp.getSequence());
	} else {
	    LowerLayerPacket packet = new LowerLayerPacket();

	    packet.setData(hlp.getPayload());
	    packet.setID(hlp.getSequence());
	    packet.setDeviceIdentificationString(
		    new String(hlp.getTrailer()).toLowerCase());
	    packet.setLowerLayerId(hlp.getLowerLayerId());
	    // The encrypted flag travels as the generic flag. ImInputFilter reads that flag back as
	    // the persistent setting.
	    packet.setFlag(hlp.isEncrypted());
	    getServiceToServicePipedOutputStream().writeObject(packet);
	}
    }
}
