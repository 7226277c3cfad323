/*
 * Wraps each BBSIP2 packet in a Gme HigherLayerPacket carrying its PIN, a fresh stamp, the source
 * service id and the record bytes, then writes it to the pipe.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.StampGenerator;

public class BBSIPToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream {
    public BBSIPToGmeFilterOutputStream() throws Throwable {
    }
    
    @Override
    public void writePacket(Object packet) throws IOException {
        GmePacket         pkt = null;
        try {
            BBSIP2Packet bbPkt = (BBSIP2Packet)packet;
            byte[] record = bbPkt.getData();
            String pin = bbPkt.getPIN();
            // The PIN and the source id are encoded with the platform default charset.
            pkt = new HigherLayerPacket(0, new byte[0], pin.getBytes(), false, StampGenerator.getStamp(), getSourceServiceId().getBytes(), record);
            getServiceToServicePipedOutputStream().writeObject(pkt);
        } catch (Throwable e) {
            // Failures other than IOException, such as a ClassCastException for a non-BBSIP2
            // argument, are wrapped so that callers only see IOException.
            if (e instanceof IOException) {
                throw (IOException)e;
            }
            throw new IOException(e);
        }
    }
}
