/*
 * Acts as an input filter that only narrows the type: each read takes one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.LowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GME's input from ETP: the lower layer packets that EtpToGmeFilterOutputStream writes, passed on as they are.
 */
public class GmeToEtpFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next LowerLayerPacket from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Any other type fails the cast with a ClassCastException; a null passes the cast
        // unchanged.
        return (LowerLayerPacket) getServiceToServicePipedInputStream().readObject();
    }
}
