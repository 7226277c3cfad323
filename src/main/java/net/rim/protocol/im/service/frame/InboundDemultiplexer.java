/*
 * Rebuilds inbound messages whose frames may interleave, keeping one assembler per message number
 * until that message completes. A finished message is held as the single ready message, which the
 * caller must take before another frame yields the next one.
 */
package net.rim.protocol.im.service.frame;

import java.util.HashMap;
import java.util.Map;

import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.header.Pdu;

/**
 * Assembles frames from multiple overlapped messages into complete messages.
 */
class InboundDemultiplexer implements FrameReceiver {
    private final Map pending;
    private final ChannelContext context;
    private Fault ready;

    InboundDemultiplexer(ChannelContext context) {
        this.context = context;
        this.pending = new HashMap();
    }

    /**
     * Assembles the frame and makes the message available if its complete.
     */
    @Override
    public void accept(Pdu frame) {
        final int messageNo = frame.getMessageNumber();
        // The int message number is autoboxed to Integer, matching the keys used by put and
        // remove.
        InboundMessageAssembler assembler = (InboundMessageAssembler) pending.get(messageNo);
        if (assembler == null) {
            assembler = new InboundMessageAssembler(context);
            assembler.accept(frame);
            // A message finished by its first frame is never stored, so the map holds only
            // messages still waiting for frames.
            if (!assembler.isComplete()) {
                pending.put(messageNo, assembler);
            }
        } else {
            assembler.accept(frame);
            if (assembler.isComplete()) {
                pending.remove(Integer.valueOf(messageNo));
            }
        }

        while (assembler.hasMessage()) {
            if (ready != null) {
                // A second ready message before the first is taken raises a state error rather
                // than being dropped.
                throw new IllegalStateException("Last message was not consumed");
            }
            this.ready = assembler.takeMessage();
        }
    }

    @Override
    public boolean hasMessage() {
        return this.ready != null;
    }

    @Override
    public Fault takeMessage() {
        final Fault ready = this.ready;
        this.ready = null;
        return ready;
    }

    protected ChannelContext getContext() {
        return this.context;
    }

}
