/*
 * Turns one outbound message into frames. enqueue reads the SOAP payload and compresses it if
 * asked. sendNext then cuts it into numbered frames that fit the window. After the last SOAP
 * frame, blob parts are handed to BlobWriter, which frames them as their sources produce data, and
 * ResumeSendTask moves on to the next part when one completes. The sender must be enqueued exactly
 * once before sendNext or hasPending is called.
 */
package net.rim.protocol.im.service.frame;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.rim.protocol.im.service.binding.BindingInfo;
import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.header.FlagHeader;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ByteSource;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;

class SoapFrameSender implements OutboundFrameSender {
    private Iterator parts;
    private ByteCursor cursor;
    private int encoding;
    final ChannelSettings context;
    private SendState state;
    final int messageId;
    /**
     * Name of the blob part being written, read by BlobWriter for each frame's header.
     */
    String partName;

    SoapFrameSender(ChannelSettings context) {
        this.context = context;
        // Each sender takes a fresh id, so all frames of this message share the one number the
        // receiver groups by.
        messageId = context.nextMessageId();
        // The channel id becomes the starting encoding, which compress reads as a bitmask of
        // allowed types.
        encoding = context.getChannelId();
        state = SendState.INIT;
    }

    @Override
    public void enqueue(BindingLayer message) {
        assertState(SendState.INIT);
        byte[] xml;

        try {
            xml = message.getPayload();

            // With encoding 1 the payload is sent as is. Otherwise compress returns 1 when bit 0x1
            // is set (3 becomes 1) and throws when it is not.
            if (encoding != 1) {
                final ByteSource input = Buffers.wrap(xml);
                final ExpandableBuffer output = new ExpandableBuffer();
                encoding = Compression.compress(input, xml.length, output, encoding);
                xml = output.asByteArray();
            }
        } catch (final Exception e) {
            // A failure in reading or compressing is reported against the message. DONE makes
            // hasPending false, so the queues drop this sender.
            context.getErrorHandler().onResult(message, e);
            // the error is reported, and the message has nothing to send
            state = SendState.DONE;
            return;
        }

        cursor = new ByteCursor(this);
        cursor.setData(xml);
        state = SendState.SOAP_PART;
        // The chunk iterator is read only after the SOAP payload has gone out.
        parts = message.getChunks().iterator();
    }

    @Override
    public void sendNext(FrameSink sender, int maxSize) {
        assertNotState(SendState.INIT);

        if (state == SendState.SOAP_PART) {
            final Pdu frame = new Pdu((short) 16);
            frame.setMessageNumber(messageId);
            final FlagHeader flags = new FlagHeader();
            flags.setFlags((short) encoding);
            frame.addHeader(flags);
            // Four bytes of the window are held back, so a window of 996 gives chunks of up to 992
            // bytes.
            int amount = context.getWindow() - 4;
            frame.setData(cursor.readChunk(amount));
            boolean partsAvailable = parts != null && parts.hasNext();

            // Bytes remain: the flag marks more SOAP frames, and acknowledged keeps the receiver's
            // message open.
            if (cursor.hasRemaining()) {
                flags.setFlagSet(true);
                frame.setAcknowledged(true);
                sender.sendFrame(frame);
            } else if (partsAvailable) {
                // This is the last SOAP frame but blob parts follow, so acknowledged keeps the
                // message open. The first part starts at once, and DONE takes this sender out of
                // its queue while BlobWriter and ResumeSendTask carry the rest.
                frame.setAcknowledged(true);
                sender.sendFrame(frame);

                sendNextPart(sender);
                state = SendState.DONE;
            } else {
                // The last frame of a message with no parts leaves acknowledged clear, which
                // completes the message at the receiver.
                sender.sendFrame(frame);
                state = SendState.DONE;
            }
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public boolean hasPending() {
        // Calling before enqueue throws IllegalStateException.
        assertNotState(SendState.INIT);
        return state != SendState.DONE;
    }

    // Hooks up the blob source to the outbound channel and sends
    // the blob headers/data.
    void sendNextPart(FrameSink sender) {
        // if there aren't more parts, return immediately
        if (!parts.hasNext()) {
            return;
        }
        BindingInfo part = (BindingInfo) parts.next();
        partName = part.getName();
        Source2 blob = part.getResult();

        // Both the listener and the sink are attached before resumeRead starts this part's data
        // flowing into BlobWriter.
        blob.addListener(new ResumeSendTask(this, sender));
        blob.setSink(new BlobWriter(this, sender));

        blob.resumeRead();
    }

    private void assertNotState(SendState state) {
        if (this.state == state) {
            throw new IllegalStateException(state.name());
        }
    }

    private void assertState(SendState state) {
        if (this.state != state) {
            throw new IllegalStateException("Expected state: " + state.name() + ", actual state: " + this.state.name());
        }
    }
}
