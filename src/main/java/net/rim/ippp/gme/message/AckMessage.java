/*
 * Bodiless GmeMessage compared only by transaction ID, so it can match or withdraw another message
 * carrying the same ID.
 */
package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * AckMessage stands for a sent message that awaits acknowledgement; it is
 * equal to any GmeMessage with the same transaction identifier.
 */
public class AckMessage extends GmeMessage {
    public AckMessage() {
    }


    /**
     * Reads nothing, so the stream position is left unchanged.
     */
    @Override
    public void readBody(DataInputStream in) throws IOException, DeliveryException {
    }

    /**
     * sendResponse does nothing, as an AckMessage is not meant to generate a
     * response.
     */
    @Override
    public void sendResponse() throws Throwable {
    }

    /**
     * Only the argument's type and transaction ID are checked, and null or any object that is not
     * a GmeMessage gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GmeMessage) {
            GmeMessage m = (GmeMessage)o;
            if (getTransactionId() == m.getTransactionId())
                return true;
        }
        return false;
    }
}
