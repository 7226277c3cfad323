/*
 * Acts as an input filter that only narrows the type: each read takes one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GME's input from RIM_IM: the higher layer packets that BbmPacketOutputFilter writes, passed on as they are.
 */
public class GmeToRimImFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next HigherLayerPacket from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Any other type fails the cast with a ClassCastException; a null passes the cast
        // unchanged.
        return (HigherLayerPacket) getServiceToServicePipedInputStream().readObject();
    }
}
