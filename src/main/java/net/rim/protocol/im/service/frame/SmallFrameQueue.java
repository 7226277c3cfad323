/*
 * Sends small messages first in, first out. Each message gets its own SoapFrameSender, and the
 * head sender is sent from until it has no frames left before the next one starts.
 */
package net.rim.protocol.im.service.frame;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.rim.protocol.im.service.binding.BindingLayer;

/**
 * Processes queued IM messages into frames for transmission.
 * 
 */
class SmallFrameQueue implements OutboundFrameSender {
    private final ChannelSettings context;
    private final Queue frames;

    SmallFrameQueue(final ChannelSettings context) {
        this.context = context;
        this.frames = new ConcurrentLinkedQueue();
    }

    @Override
    public void enqueue(final BindingLayer message) {
        final OutboundFrameSender frame = new SoapFrameSender(context);
        frame.enqueue(message);
        // A sender that failed on its message has already reported the error.
        if (frame.hasPending()) {
            frames.add(frame);
        }
    }

    @Override
    public boolean hasPending() {
        return frames.size() > 0;
    }

    @Override
    public void sendNext(FrameSink sender, int maxSize) {
        // peek leaves the sender in place, so a message that needs several frames stays at the
        // head.
        final OutboundFrameSender frame = (OutboundFrameSender) frames.peek();
        if (frame == null) {
            throw new NoSuchElementException("No more frames");
        }
        frame.sendNext(sender, maxSize);

        if (!frame.hasPending()) {
            frames.remove();
        }
    }

}
