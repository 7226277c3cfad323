/*
 * Fills the dispatcher's slots for message sizes that have no queue of their own. It rejects every
 * message with an IllegalArgumentException naming the size. It never reports pending frames, so
 * the dispatcher passes over it, and it throws NoSuchElementException if asked to send.
 */
package net.rim.protocol.im.service.frame;

import java.util.NoSuchElementException;

import net.rim.protocol.im.service.binding.BindingLayer;

/**
 * Frame queue for message sizes without a queue; rejects all messages.
 * 
 */
class UnknownFrameSender implements OutboundFrameSender {
    final FrameDispatcher owner;

    UnknownFrameSender(FrameDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void enqueue(final BindingLayer message) {
        throw new IllegalArgumentException("Unknown outbound binding message type: " + message.getMessageSize().name());
    }

    @Override
    public boolean hasPending() {
        return false;
    }

    @Override
    public void sendNext(FrameSink sender, int maxSize) {
        throw new NoSuchElementException();
    }
}
