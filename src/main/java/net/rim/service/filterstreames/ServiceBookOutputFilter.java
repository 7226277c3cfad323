/*
 * Wraps each SBpacket written to it in a HigherLayerPacket and forwards it down the pipe. The
 * wrapper carries the packet's device id, its numeric id, this service's source id and its
 * serialized bytes.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.servicebookpusher.packet.SBpacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class ServiceBookOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) throws IOException {
	try {
	    ServiceToServicePipedOutputStream sspos =
		getServiceToServicePipedOutputStream();
	    SBpacket pkt = (SBpacket) obj;
	    byte[] ba = pkt.asByteArray();

	    HigherLayerPacket hlp = new HigherLayerPacket(
		    0,
		    new byte[0],
		    pkt.getDeviceIdentificationString().getBytes(),
		    null,
		    false,
		    pkt.getID().intValue(),
		    getSourceServiceId().getBytes(),
		    ba,
		    false);
	    sspos.writeObject(hlp);
	} catch (Throwable t) {
	    throw new IOException(t.toString());
	}
    }
}
