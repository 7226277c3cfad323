package net.rim.protocol.gme.implementation.message;

import net.rim.protocol.gme.HigherLayerPacket;

/**
 * Receives what the GME messages and the pipe threads hand on: delivery status from the lower
 * layer, data for the higher layers, and messages to send to the device.
 */
public interface MessageDispatcher {

    /**
     * A delivery status for the message with the given transaction id.
     */
    void onDeliveryStatus(byte status, int transactionId);

    /**
     * Hands a received packet to the higher layer named by the recipient (content id).
     */
    void sendToHigherLayer(byte[] recipient, HigherLayerPacket packet);

    /**
     * Prepares a message and sends it down to the device.
     */
    void processOutgoing(GmeMessage message);
}
