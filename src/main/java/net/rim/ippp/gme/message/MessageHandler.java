package net.rim.ippp.gme.message;

import net.rim.ippp.gme.GmeDatagram;

/**
 * MessageHandler receives status updates, packets and messages from GME
 * message processing.
 */
public interface MessageHandler {
    /**
     * onStatus reports a version and command code.
     *
     * @param version Version number.
     * @param command Command code.
     */
    public void onStatus(byte version, int command);

    /**
     * onPacket hands over a packet together with its GmeDatagram.
     *
     * @param packet Data packet.
     * @param n GmeDatagram of the packet.
     */
    public void onPacket(byte[] packet, GmeDatagram n);

    /**
     * onMessage hands over a GME message, such as a response built by
     * GmeMessage.sendResponse.
     *
     * @param msg GmeMessage to handle.
     */
    public void onMessage(GmeMessage msg);
}
