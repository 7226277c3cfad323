/*
 * Acts as a pass-through input filter on the service-to-service pipe: each read takes one object.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * CMIME's input from GME: the CMIME packets that CmimeOutputFilter writes, passed on as they are.
 */
public class CmimeToGmeFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next object from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Has no cast, so any packet type passes.
        return getServiceToServicePipedInputStream().readObject();
    }
}
