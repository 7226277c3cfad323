/*
 * Converts each Gme packet read from the pipe into a BBSIP2 packet with the same payload.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.gme.GmePacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeToBBSIPFilterInputStream extends ServiceToServiceFilterInputStream {
    public GmeToBBSIPFilterInputStream() throws Throwable {
    }
    @Override
    public Object readPacket() throws IOException {
        GmePacket pkt = null;
        pkt = (GmePacket)getServiceToServicePipedInputStream().readObject();
        // Source bytes are decoded with the platform default charset into the id passed to
        // BBSIP2Packet.
        String sourceId = new String(pkt.getSource());
        return new BBSIP2Packet(sourceId, pkt.getPayload());
    }
}
