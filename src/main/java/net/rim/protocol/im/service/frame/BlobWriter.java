/*
 * Writes the bytes of one blob part as a run of frames. Each frame carries a ConnectionIdPart
 * header with the part name and the owning sender's message number. The newest frame is held back
 * so that, once the source reports end of input, it can go out unmarked while every earlier frame
 * is marked as followed by more.
 */
package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.header.ConnectionIdPart;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;

class BlobWriter extends AbstractStage {
    private final FrameSink sink;
    private Pdu pending;
    final SoapFrameSender owner;

    public BlobWriter(SoapFrameSender owner, final FrameSink sink) {
        this.owner = owner;
        this.sink = sink;
    }

    /**
     * Emits blob content for a chunk of available input.
     */
    @Override
    public void process() {
        final MarkableByteSource input = requireSource().getBuffer();

        final int available = input.remaining();
        if (available > 0) {
            // Flush any pending frame.
            flushPending(true);

            // Create the new frame and initialize the blob and header
            pending = new Pdu((short) 16);
            pending.setMessageNumber(owner.messageId);

            final ConnectionIdPart blobHeader = new ConnectionIdPart();
            blobHeader.setConnectionId(owner.partName);
            pending.addHeader(blobHeader);

            // Transfer the chunk to the frame
            final int amount = Math.min(owner.context.getWindow() - blobHeader.getHeaderLength(), available);
            // The amount read is the window minus this header's length, capped by what is
            // available. For example, 500 bytes available against 200 bytes of room reads 200 and
            // leaves 300 for a later call.
            final byte[] x = new byte[amount];
            input.getBytes(x);
            pending.setData(x);
        }

        // Only when the input is drained and the source has ended is the held frame sent as the
        // final one.
        if (input.remaining() == 0) {
            if (requireSource().isEndOfInput()) {
                flushPending(false);
            }
        }
    }

    /**
     * Limits how much the source offers per call to the current channel window.
     */
    @Override
    public int maxSize() {
        return owner.context.getWindow();
    }

    // Sends the pending frame, if any; marks it when more frames follow.
    private void flushPending(boolean acknowledged) {
        if (pending == null) {
            return;
        }
        if (acknowledged) {
            // Compressed on the part header and acknowledged on the frame tell the receiver that
            // more data follows for this part and this message.
            pending.getType17Header().setCompressed(true);
            pending.setAcknowledged(true);
        }
        sink.sendFrame(pending);
        pending = null;
    }
}
