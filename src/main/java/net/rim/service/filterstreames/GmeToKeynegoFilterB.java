/*
 * Acts as a pass-through output filter: each write puts the given object into the pipe.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GME's output to KEYNEGO (and BBAUTH): the higher layer packets, passed on as they are (KeynegoToGmeFilterA reads them).
 */
public class GmeToKeynegoFilterB extends ServiceToServiceFilterOutputStream {

    /**
     * Writes the given packet to the pipe unchanged.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
        // Nothing is checked or changed; an IOException from the pipe reaches the caller.
        getServiceToServicePipedOutputStream().writeObject(packet);
    }
}
