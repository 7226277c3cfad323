/*
 * Turns each HigherLayerPacket written to it into a BBMLowerLayerPacket and forwards it. When the
 * "bbime" feature is on and the packet is unencrypted, it logs a warning with the device id and
 * sequence and sends nothing.
 */
package net.rim.service.filterstreames;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.bbm.BBMLowerLayerPacket;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class BbmLowerLayerOutputFilter extends ServiceToServiceFilterOutputStream {
    /**
     * Evaluated once when the class loads, so the value is fixed for the rest of the process.
     */
    static boolean bbimeEnabled = Features.hasFeature("bbime");

    @Override
    public void writePacket(Object obj) {
	HigherLayerPacket hlp = (HigherLayerPacket) obj;

	if (bbimeEnabled && !hlp.isEncrypted()) {
	    SharedLogger.log(
		    LogService.LEVEL_WARN,
		    "Unencrypted packet dropped: " +
		    new String(hlp.getTrailer()).toLowerCase() +
		    " " + hlp.getSequence());
	} else {
	    BBMLowerLayerPacket packet = new BBMLowerLayerPacket();

	    packet.setData(hlp.getPayload());
	    packet.setID(hlp.getSequence());
	    packet.setCompressed(hlp.isCompressed());
	    packet.setDeviceIdentificationString(
		    new String(hlp.getTrailer()).toLowerCase());
	    // The final-fragment marker comes from the encrypted flag. With bbime on, only encrypted
	    // packets get this far, so in that mode the marker is always true.
	    packet.setFinalFragment(hlp.isEncrypted());
	    getServiceToServicePipedOutputStream().writeObject(packet);
	}
    }
}
