package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.header.Pdu;

/**
 * Receives inbound frame payloads.
 * 
 */
public interface FrameReceiver {

    /**
     * Accepts the next inbound frame for processing.
     * 
     * @param frame
     *            to handle
     */
    void accept(Pdu frame);

    /**
     * Advises whether a message is queued for consumption.
     */
    boolean hasMessage();

    /**
     * Extracts a queued message from the receiver.
     * 
     * @return next message
     */
    Fault takeMessage();

}
