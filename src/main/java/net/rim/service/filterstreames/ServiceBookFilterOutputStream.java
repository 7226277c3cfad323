package net.rim.service.filterstreames;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.servicebookpusher.packet.SBPusherLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream that converts GME higher layer packets into service book packets.
 */
public class ServiceBookFilterOutputStream extends ServiceToServiceFilterOutputStream {

    /**
     * Writes packet to the service to service pipe for a consumer thread to read.
     * @param packet The <code>Object</code> packet to write.
     */
    @Override
    public void writePacket(Object packet)  {
        SBPusherLowerLayerPacket pkt = new SBPusherLowerLayerPacket();
        HigherLayerPacket hLayerPkt = (HigherLayerPacket)packet;
        // The device id comes from the GME trailer, decoded with the platform default charset;
        // only trailer and payload are used.
        pkt.setDeviceIdentificationString(new String(hLayerPkt.getTrailer()));
        pkt.setData(hLayerPkt.getPayload());

        getServiceToServicePipedOutputStream().writeObject(pkt);
    }
}
