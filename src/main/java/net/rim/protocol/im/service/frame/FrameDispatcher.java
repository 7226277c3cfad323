/*
 * Sends outbound frames by rotating over one queue per MessageSize ordinal, so small and large
 * messages take turns on the channel. hasPending moves the index to a queue with frames, and
 * sendNext sends one frame from it and steps on, so the two must be called in that order.
 */
package net.rim.protocol.im.service.frame;

import java.util.Arrays;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.MessageSize;

/**
 * Dispatches outbound frames round robin across one frame queue per message
 * size. Small messages are queued in a {@link SmallFrameQueue}, large ones in
 * a {@link LargeFrameQueue}; any other size is rejected.
 * 
 */
public class FrameDispatcher implements OutboundFrameSender {
    private final OutboundFrameSender[] frameQueues;
    private int currentIndex;

    FrameDispatcher(final ChannelSettings context, final int maxIfSize) {
        this.frameQueues = new OutboundFrameSender[MessageSize.values().length];
        // One shared UnknownFrameSender fills every slot first. Sizes other than SMALL and LARGE
        // are therefore rejected on enqueue and never report pending frames.
        Arrays.fill(frameQueues, new UnknownFrameSender(this));
        frameQueues[MessageSize.SMALL.ordinal()] = new SmallFrameQueue(context);
        frameQueues[MessageSize.LARGE.ordinal()] = new LargeFrameQueue(context, maxIfSize);
    }

    @Override
    public void enqueue(final BindingLayer message) {
        frameQueues[message.getMessageSize().ordinal()].enqueue(message);
    }

    @Override
    public boolean hasPending() {
        final int count = frameQueues.length;
        // Advance the index to the next queue with pending frames.
        boolean result = false;
        // Checks each queue at most once, starting from the current one; if none has frames, the
        // index ends where it began.
        for (int x = 0; x < count; x++) {
            if (!frameQueues[currentIndex].hasPending()) {
                currentIndex = (currentIndex + 1) % count;
            } else {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void sendNext(FrameSink sender, int windowSize) {
        frameQueues[currentIndex].sendNext(sender, windowSize);
        // Stepping on after each frame gives the other queue the next turn, so small and large
        // frames alternate while both queues have frames.
        currentIndex = (currentIndex + 1) % frameQueues.length;
    }
}
