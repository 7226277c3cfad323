package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GME's input from SRPH: SRPH writes its messages in the form of its own GME parsing classes;
 * they are passed on to GME as the same message in GME's message classes (the wire form is the
 * same).
 */
public class GmeToSrphFilterA extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
        net.rim.protocol.gme.implementation.parsing.GmeMessage message =
            (net.rim.protocol.gme.implementation.parsing.GmeMessage) getServiceToServicePipedInputStream().readObject();
        GmeMessage gmeMessage = GmeMessage.parse(message.asByteArray(), null);
        gmeMessage.setLowerLayerId(message.getLowerLayerId());
        return gmeMessage;
    }
}
