package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Wraps outgoing IP layer packets in GME higher layer packets.
 */
public class PushPacketOutputStream extends ServiceToServiceFilterOutputStream {
    public PushPacketOutputStream() throws Throwable {
    }

    /**
     * Wraps the given IP layer packet in a GME higher layer packet and writes it
     * to the service-to-service pipe.
     *
     * @param object a packet for output
     * @throws IOException if an error occurs while writing to the stream
     */
    public void writePacket(Object object) throws IOException {
        // Anything other than an IPLayerPacket throws ClassCastException.
        IPLayerPacket ipPacket = (IPLayerPacket) object;
        String sourceDeviceIdString = ipPacket.getDeviceIdentificationString();
        // Only a leading lowercase 'u' is changed, e.g. "u123" becomes "U123". An empty id throws
        // from charAt(0).
        if (sourceDeviceIdString.charAt(0) == 'u') {
            sourceDeviceIdString = new StringBuffer().append('U').append(sourceDeviceIdString.substring(1)).toString();
        }

        // getBytes() uses the platform default charset for both ids.
        GmeHigherLayerPacket gmeHigherPacket = new GmeHigherLayerPacket(
                0,
                new byte[0],
                sourceDeviceIdString.getBytes(),
                false,
                ipPacket.getID(),
                getSourceServiceId().getBytes(),
                // no-op packets carry no payload
                ipPacket instanceof IpNoopPacket ? null : ipPacket.toByteArray());

        // The push-back flag is copied over after construction.
        gmeHigherPacket.setUsePushBack(ipPacket.getUsePushBack());
        getServiceToServicePipedOutputStream().writeObject(gmeHigherPacket);
    }
}
