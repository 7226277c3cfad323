/*
 * Turns each IM packet written to this stream into a GME higher layer packet and writes it to the
 * service-to-service pipe. The whole IM packet is serialized with toByteArray() and used as the
 * GME payload. The packet's device identification string, its id and this service's source id fill
 * the addressing fields. The lower layer id is set separately once the packet is built.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts from an <code>IMPacket</code> to a <code>GmeHigherLayerPacket</code>. 
 */
public class BbimToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream {

    public BbimToGmeFilterOutputStream() throws Throwable {
        super();
    }

    /**
     * Wraps the serialized IM packet in a <code>GmeHigherLayerPacket</code>, using the packet's device
     * identification string, its id, and this service's id as source.
     */
    public void writePacket(Object aPacket) throws IOException {

        IMPacket                  inPacket = (IMPacket)aPacket;
        // The device string and the service id are encoded with getBytes(), which uses the
        // platform default charset. An argument that is not an IMPacket fails the cast above with
        // ClassCastException.
        GmeHigherLayerPacket newGmeHLPacket = new GmeHigherLayerPacket( 
                                                                    (byte)0x00,
                                                                    new byte[0],
                                                                    inPacket.getDeviceIdentificationString().getBytes(),  
                                                                    false,                                                                  
                                                                    inPacket.getId(),
                                                                    getSourceServiceId().getBytes(),
                                                                    inPacket.toByteArray());
        // The lower layer id is not a constructor argument, so it is set here, before the write,
        // so that it travels with the packet.
        newGmeHLPacket.setLowerLayerId(inPacket.getLowerLayerId());

        getServiceToServicePipedOutputStream().writeObject(newGmeHLPacket);
           
    }
}
