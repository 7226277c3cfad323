/*
 * Queues large messages, each wrapped in its own SoapFrameSender, and rotates through them one
 * frame at a time so their frames interleave. Up to limit plus one senders are active at once.
 * Later messages wait in an overflow queue and are promoted in order as active senders finish.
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
public class LargeFrameQueue implements OutboundFrameSender {
    private final ChannelSettings context;
    private final DoubleBufferQueue queue;
    private final int limit;
    private Queue overflow;
    private int count;

    LargeFrameQueue(final ChannelSettings context, final int limit) {
        this.context = context;
        this.limit = limit;
        this.queue = new DoubleBufferQueue();
    }

    @Override
    public void enqueue(final BindingLayer message) {
        // New messages go to overflow while it holds anything, so they never overtake earlier
        // waiting ones. With limit 10, count 10 still passes, so up to 11 senders are active.
        if ((count <= limit) && (overflow == null || overflow.size() <= 0)) {
            addFrame(message);
        } else {
            if (overflow == null) {
                overflow = new ConcurrentLinkedQueue();
            }
            overflow.add(message);
        }
    }

    @Override
    public boolean hasPending() {
        return queue.hasNext();
    }

    @Override
    public void sendNext(FrameSink sender, int maxSize) {
        // next rotates, so successive calls send one frame from each active message in turn.
        final OutboundFrameSender frame = (OutboundFrameSender) queue.next();
        if (frame == null) {
            throw new NoSuchElementException("No more frames");
        }
        frame.sendNext(sender, maxSize);

        if (!frame.hasPending()) {
            // remove drops the element next just returned, which is this finished sender.
            queue.remove();
            count--;
            // One waiting message is promoted per finished sender; a message whose sender fails is
            // dropped and the next one is tried.
            while (overflow != null && overflow.size() > 0) {
                // a message that failed is passed over for the next one
                if (addFrame((BindingLayer) overflow.remove())) {
                    break;
                }
            }
        }
    }

    /**
     * Queues a frame sender for the message. A sender that failed on its message has already
     * reported the error and is not queued.
     *
     * @return true if the frame was queued.
     */
    private boolean addFrame(final BindingLayer message) {
        final OutboundFrameSender frame = new SoapFrameSender(context);
        frame.enqueue(message);
        // A sender with nothing pending right after enqueue has already reported its error.
        if (!frame.hasPending()) {
            return false;
        }
        queue.add(frame);
        count++;
        return true;
    }

}
