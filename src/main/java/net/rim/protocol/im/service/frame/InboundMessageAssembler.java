/*
 * Rebuilds one inbound message. SOAP frames, marked by a FlagHeader, are joined and parsed into a
 * Fault. Blob frames, marked by a ConnectionIdPart, are routed by part name to named channels,
 * which the parsed message reads through lookup. A frame whose acknowledged flag is clear ends the
 * message, and any failure is reported to the channel's error handler and ends it as well. The
 * parsed message can be taken once, after which hasMessage stays false.
 */
package net.rim.protocol.im.service.frame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.binding.BindingTypeLookup;
import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.header.ConnectionIdPart;
import net.rim.protocol.im.service.header.FlagHeader;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ByteSource;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;
import net.rim.shared.service.log.LogService;

/**
 * Assembles inbound frames into a parsed message and blob content.
 * 
 */
public class InboundMessageAssembler implements FrameReceiver, BindingTypeLookup {
    /**
     * Initial list capacity only; the list grows as more frames arrive.
     */
    private static final int PENDING_FRAMES_CAPACITY = 2;
    private static final int NAMED_CHANNELS_CAPACITY = 2;
    final ChannelContext context;
    private final List pendingFrames;
    private Fault pendingMessage;
    /**
     * Set by the first takeMessage so the message is handed out only once.
     */
    private boolean taken;
    /**
     * Once true, accept ignores every further frame.
     */
    private boolean complete;
    /**
     * Created lazily, on the first part name asked for.
     */
    private List namedChannels;

    /**
     * 
     * @param context
     *            the channel the frames arrive on
     */
    public InboundMessageAssembler(final ChannelContext context) {
        this.context = context;
        this.pendingFrames = new ArrayList(PENDING_FRAMES_CAPACITY);
    }

    /**
     * Accepts the next available frame and parses it according to its headers.
     * 
     * @param frame
     *            to accept
     */
    @Override
    public void accept(final Pdu frame) {
        if (complete) {
            return;
        }

        // A frame is handled as SOAP whenever it has the FlagHeader, even if it also carries a
        // part header.
        final FlagHeader type16Header = frame.getType16Header();
        final ConnectionIdPart type17Header = frame.getType17Header();

        try {
            if (type16Header != null) {
                pendingFrames.add(frame);

                // A set flag means more SOAP frames follow. Returning early also leaves complete
                // unchanged, so later frames are still accepted.
                if (type16Header.isFlagSet()) {
                    // There are more frames to follow, so continue.
                    return;
                }

                // Fetch all accumulated data and clear.
                byte[] data = concatFrames(pendingFrames);
                // Clearing lets the list start again if another SOAP sequence arrives before the
                // message completes.
                pendingFrames.clear();

                // Decompress data if required.
                if (type16Header.getFlags() != 1) {
                    // Flags other than 1 go to decompress, which handles only 1. Any other value
                    // therefore throws and ends the message through the catch below.
                    final ByteSource input = Buffers.wrap(data);

                    final ExpandableBuffer output = new ExpandableBuffer();
                    Compression.decompress(input, data.length, output, type16Header.getFlags());
                    data = output.asByteArray();
                }

                // Pre-condition check
                if (this.pendingMessage != null) {
                    if (Logger2.isLoggingEnabled(LogService.LEVEL_WARN)) {
                        throw new Exception("Received out of order frame");
                    }
                }

                // The channel's parser turns the joined bytes into the message.
                this.pendingMessage = this.context.getTransport().parse(data);

                // Registering this assembler as the lookup lets the message find its blob sources
                // by connection id, possibly before their frames arrive.
                this.pendingMessage.setLookup(this);
            } else if (type17Header != null) {
                if (this.pendingMessage == null) {
                    if (Logger2.isLoggingEnabled(LogService.LEVEL_WARN)) {
                        throw new Exception("Received out of order frame");
                    }
                }
                // Blob data goes to the channel for this part name, created here unless lookup
                // already created it.
                getNamedChannel(type17Header.getConnectionId()).writeFrame(frame);
            } else {
                if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
                    // A frame with neither header is only logged, but its acknowledged flag still
                    // decides completion below.
                    Logger2.log(LogService.LEVEL_DEBUG, "Inbound message PDU is " + "missing blob and soap headers");
                }
            }
        } catch (final Exception e) {
            // On any failure the message is reported, dropped and the assembler closed, so no
            // partial message is delivered.
            this.context.getErrorHandler().onFailure(e);
            this.pendingMessage = null;
            this.complete = true;
            return;
        }

        // The sender sets acknowledged on every frame that has more after it, so the first frame
        // without it ends the message.
        complete = !frame.isAcknowledged();
    }

    /**
     * 
     * @return true if the parser has parsed a complete message.
     */
    @Override
    public boolean hasMessage() {
        // False before parsing, after a failure, and once the message has been taken.
        return !taken && pendingMessage != null;
    }

    /**
     * 
     * @return the next parsed object from the parser.
     */
    @Override
    public Fault takeMessage() {
        Fault message = null;
        if (!this.taken) {
            this.taken = true;
            message = this.pendingMessage;
        }
        if (message == null) {
            // Thrown on a second call or when no message was parsed.
            throw new NoSuchElementException("No more messages");
        }
        return message;
    }

    /**
     * Advises whether an inbound message has been fully assembled and ready for
     * dispatch.
     * 
     * @return true if the message is complete, false otherwise
     */
    boolean isComplete() {
        return this.complete;
    }

    @Override
    public Source2 lookup(String connectionId) {
        return getNamedChannel(connectionId).channel;
    }

    /**
     * Joins the data of the frames together into one chunk.
     * 
     * @param frames
     *            to copy
     * @return data the data buffer.
     */
    private byte[] concatFrames(final List frames) {
        byte[] data;

        // A single frame's array is returned as is, without copying.
        if (frames.size() == 1) {
            data = ((Pdu) frames.get(0)).getData();
        } else {
            int count = 0, offset = 0;

            for (final Iterator iterator = frames.iterator(); iterator.hasNext();) {
                final Pdu pending = (Pdu) iterator.next();
                count += pending.getData().length;
            }

            // For example, frames of 68 and 32 bytes give a 100-byte array, with the second frame
            // copied at offset 68, in arrival order.
            data = new byte[count];

            // Copy all payload bytes into the new array.
            for (final Iterator iterator = frames.iterator(); iterator.hasNext();) {
                final Pdu pending = (Pdu) iterator.next();

                final byte[] temp = pending.getData();
                System.arraycopy(temp, 0, data, offset, temp.length);
                offset += temp.length;
            }
        }
        return data;
    }

    /**
     * Gets the channel associated with the connection id, creating it if
     * needed.
     * 
     * @param connectionId
     *            the connection id of the part.
     * @return the named channel to report the inbound data to.
     */
    private synchronized NamedChannel getNamedChannel(String connectionId) {
        // Searches by name one channel at a time. The method is synchronized, and no other code
        // touches the list, so lookup and frame delivery never create two channels for one name.
        NamedChannel found = null;
        if (namedChannels == null) {
            this.namedChannels = new ArrayList(NAMED_CHANNELS_CAPACITY);
        }
        for (NamedChannel channel : (List<NamedChannel>) namedChannels) {
            if (connectionId.equals(channel.name)) {
                found = channel;
                break;
            }
        }
        if (found == null) {
            found = new NamedChannel(this, connectionId);
            namedChannels.add(found);
        }
        return found;
    }
}
