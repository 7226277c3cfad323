/*
 * Sink for the blob data of one named part of an inbound message. The Source2 adapter built over
 * it is what the parsed message receives from lookup. Frame data is written to the attached
 * destination, and suspend and resume requests pass to the channel's read control.
 */
package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.header.Pdu;
import net.rim.utility.buffer2.AbstractSink;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;

/**
 * Receives the blob data of one named part of an inbound message.
 */
class NamedChannel extends AbstractSink {
    final String name;
    final Source2 channel;
    final InboundMessageAssembler owner;

    NamedChannel(InboundMessageAssembler owner, String name) {
        this.owner = owner;
        this.name = name;
        this.channel = TransferFactory.toSourceAdapter(this);
    }

    @Override
    public int size() {
        return owner.context.getReadControl().getFrameSize();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    protected void onResume() {
        owner.context.getReadControl().resumeRead();
    }

    @Override
    protected void onSuspend() {
        owner.context.getReadControl().suspendRead();
    }

    public void writeFrame(Pdu frame) {
        getDestination().getOutput().write(frame.getData());
        // The sender sets compressed on every part frame that has more after it, so a frame
        // without it finishes the destination.
        if (!frame.getType17Header().isCompressed()) {
            getDestination().finish();
        }
    }
}
