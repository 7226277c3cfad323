/*
 * Acts as a pass-through input filter: each read hands SERVICE_BOOK one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * SERVICE_BOOK's input from GME: the service book packets that ServiceBookFilterOutputStream writes, passed on as they are.
 */
public class ServiceBookToGmeFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next object from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Has no cast, so any packet type passes.
        return getServiceToServicePipedInputStream().readObject();
    }
}
