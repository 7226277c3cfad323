/*
 * Acts as an input filter that only narrows the type: each read takes one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.LowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GME's input from SRP: the lower layer packets that SrpToGmeFilterOutputStream writes, passed on as they are.
 */
public class GmeToSrpFilterA extends ServiceToServiceFilterInputStream {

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
