package net.rim.service.filterstreames;

import net.rim.protocol.gpaklayer.NamedPayload;
import net.rim.protocol.udplayer.packet.UdpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream that converts UDP packets into GPAK named payloads.
 */
public class UdpFilterOutputStream extends ServiceToServiceFilterOutputStream {

    /**
     * Writes a packet to the service to service pipe for a consumer thread
     * to read.
     * @param packet The <code>Object</code> packet to write.
     */
    @Override
    public void writePacket(Object packet) {
        NamedPayload namedPayload = new NamedPayload();
        UdpPacket udpPacket = (UdpPacket) packet;
        // The named payload is keyed by the UDP source; only source and payload are copied.
        namedPayload.setName(udpPacket.getSource());
        namedPayload.setData(udpPacket.getPayload());
        getServiceToServicePipedOutputStream().writeObject(namedPayload);
    }
}
