/*
 * Acts as an input filter that only narrows the type: each read takes one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GME's input from BBIM: the higher layer packets that BbmGmeOutputFilter writes, passed on as they are.
 */
public class GmeToBbimFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next HigherLayerPacket from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Any other type fails the cast with a ClassCastException here; a null passes the cast
        // unchanged.
        return (HigherLayerPacket) getServiceToServicePipedInputStream().readObject();
    }
}
