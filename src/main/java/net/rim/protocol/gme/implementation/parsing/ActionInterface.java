package net.rim.protocol.gme.implementation.parsing;

import net.rim.protocol.gme.GmeHigherLayerPacket;

/**
 * The Interface ActionInterface.
 */
public interface ActionInterface {

    /**
     * Sends the Notification message to the LLM associated with the given transactionIdentifier.
     *
     * @param status
     *            The status of the notification.
     * @param transactionIdentifier
     *            The transaction identifier.
     */
    public void newNotification(byte status, int transactionIdentifier);

    /**
     * Passes upward a complete packet or segmented data to be processed by the upper layer.
     *
     * @param contentIdentifier
     *            The content identifier.
     * @param packetData
     *            The byte information to pass upward.
     */
    public void passDataUp(byte[] contentIdentifier, GmeHigherLayerPacket packetData);

    /**
     * Pass the actual GmeMessage object up to GmeOutboundMessaging.
     *
     * @param message
     *            The actual message.
     */
    public void sendMessage(GmeMessage message);

}
