package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.binding.BindingLayer;

/**
 * Sends outbound frame payloads.
 * 
 */
public interface OutboundFrameSender {
    /**
     * Enqueues the message for potential fragmentation and transmission.
     * 
     * @param message
     *            to enqueue
     */
    void enqueue(final BindingLayer message);

    /**
     * Advises whether any outbound frames are available.
     * 
     * @return true if there are pending outbound frames, false otherwise
     */
    boolean hasPending();

    /**
     * Sends the next available frame to the supplied sink. Fragmentation can
     * occur at this level.
     * 
     * @param sink
     *            for the messages.
     */
    void sendNext(final FrameSink sink, final int maxSize);
}
