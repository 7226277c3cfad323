/*
 * Acts as a pass-through input filter: each read takes one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * KEYNEGO's (and BBAUTH's) input from GME: the key negotiation packets that GmeToKeynegoFilterB writes, passed on as they are.
 */
public class KeynegoToGmeFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next object from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Has no cast, so any packet type passes.
        return getServiceToServicePipedInputStream().readObject();
    }
}
