/*
 * Turns each object SRPH writes, a GmeMessage of the parsing package, into GME's own GmeMessage
 * before GME reads it. Data messages are rebuilt field by field, and every other kind goes through
 * its byte form and is parsed again.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * GME's input from SRPH: SRPH writes its messages in the form of its own GME parsing classes;
 * they are passed on to GME as the same message in GME's message classes.
 */
public class GmeToSrphFilterA extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
        // Anything but a parsing-package GmeMessage fails this cast with a ClassCastException.
        net.rim.protocol.gme.implementation.parsing.GmeMessage message =
            (net.rim.protocol.gme.implementation.parsing.GmeMessage) getServiceToServicePipedInputStream().readObject();
        GmeMessage gmeMessage;
        if (message instanceof GmeDataMessage) {
            // the parsing classes decoded the payload when they read it: GME takes it as it is and
            // encodes it for the device
            DataMessage data = new DataMessage();
            // The header fields are copied one to one, with the confirm flag becoming
            // deliveryRequested.
            data.setVersion(message.get_versionNumber());
            data.setSource(message.get_source());
            data.setDestination(message.get_destination());
            data.setDeliveryRequested(message.is_confirm());
            data.setTransactionId(message.get_transactionIdentifier());
            data.setContentId(message.get_contentIdentifier());
            data.setPayload(((GmeDataMessage) message).get_data());
            gmeMessage = data;
        } else {
            // Other kinds take whatever fields GmeMessage.parse reads back from their bytes.
            gmeMessage = GmeMessage.parse(message.asByteArray(), null);
        }
        // Neither branch carries the lower layer id across, so it is copied here for both; without
        // it the returned message would lack the source's id.
        gmeMessage.setLowerLayerId(message.getLowerLayerId());
        return gmeMessage;
    }
}
