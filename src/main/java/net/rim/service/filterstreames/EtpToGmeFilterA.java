/*
 * Acts as a pass-through input filter: each read hands ETP one object from the pipe.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * ETP's input from GME: the messages that GmeToEtpFilterB writes, passed on as they are.
 */
public class EtpToGmeFilterA extends ServiceToServiceFilterInputStream {

    /**
     * Reads the next object from the pipe and returns it unchanged.
     */
    @Override
    public Object readPacket() {
        // Has no cast, so any message type reaches ETP.
        return getServiceToServicePipedInputStream().readObject();
    }
}
