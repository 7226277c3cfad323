package net.rim.ippp.core.base.gme.messaging.transport.message;

import net.rim.ippp.messaging.packet.GmePacket;

/**
 * Interface for a callback mechanism for GME messages.
 */
public interface MessageCallback {
        
    /**
     * Method that passes byte data with the specified GME packet.
     * @param bytes the byte data
     * @param gmepacket the GME packet
     */
    public void onData(byte[] bytes, GmePacket gmepacket);

    /**
     * Method that sends message to a recipient.
     * @param message the gme message being sent
     */
    public void onMessage(Message2 message);

    /**
     * Method that reports a status for a transaction.
     * @param code status code
     * @param transactionid transaction identifier
     */
    public void onStatus(byte code, int transactionid);

}
