/*
 * Wraps each HigherLayerPacket GME writes in a parsing-package GmeHigherLayerPacket, then in a
 * GmeDataMessage, so SRPH reads its own message type.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GME's output to SRPH: the higher layer packets GME hands up are written as data messages of the
 * GME parsing classes that SRPH reads.
 */
public class GmeToSrphFilterB extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object packet) throws IOException {
        // Anything else fails the cast with a ClassCastException before anything is written.
        HigherLayerPacket hlp = (HigherLayerPacket) packet;
        // All eight fields go over in the order the constructor takes them.
        GmeHigherLayerPacket gmePacket = new GmeHigherLayerPacket(hlp.getMessageType(), hlp.getTrailer(),
            hlp.getHeader(), hlp.getChecksum(), hlp.isCompressed(), hlp.getSequence(), hlp.getExtension(),
            hlp.getPayload());
        getServiceToServicePipedOutputStream().writeObject(new GmeDataMessage(gmePacket));
    }
}
