/*
 * Writes a GME message to one service pipe's filter output stream and then logs the send.
 */
package net.rim.protocol.gme.implementation;

import java.io.IOException;

import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PipeSender implements ProtocolConstants2 {

    protected ServiceToServiceFilterOutputStream outputStream;
    
    public PipeSender(ServicePipes servicePipes) {
        this.outputStream = servicePipes.getServiceToServiceFilterOutputStream();
    }
    
    public void send(GmeMessage message) throws IOException {
        // An IOException from the write propagates and skips the log. The logged size is the
        // length of asByteArray().
        outputStream.writePacket(message);
        
        GmeLogger.logSentDown(message.getDestination(), message.getTransactionId(),
                              message.asByteArray().length, message.getSource(), message.getRelayId());
    }
}
