package net.rim.ippp.frame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An ExtensionMap of byte slots, plus a channel id and a state from 0 (closed) to 2 (open).
 */
public class Channel extends ExtensionMap {

    private int channelId;
    private int state;

    private static final int STATE_CLOSED = 0x00;
    private static final int STATE_PENDING = 0x01;
    private static final int STATE_OPEN = 0x02;

    /**
     * Written as a byte, -1 becomes 0xFF and reads back as 255, not -1.
     */
    private static final int NO_CHANNEL = -1;

    /**
     * 
     * @param channelId The id of the channel.
     * @param context The pool passed to the extension map.
     */
    public Channel(final int channelId, final ByteArrayPool context) {
        super(context);
        this.channelId = channelId;
        this.state = STATE_OPEN;
    }

    public Channel(final ByteArrayPool context) {
        this(NO_CHANNEL, context);
    }

    public void copyFrom(final Channel other) {
        super.putAll(other);
        state = other.state;
        channelId = other.channelId;
    }

    /**
     * @return Returns the channelId.
     */
    public int getChannelId() {
        return this.channelId;
    }

    /**
     * @return Returns the state.
     */
    public int getState() {
        return this.state;
    }

    /**
     * Write a Channel instance to a DataOutputStream. 
     * 
     * @param dout The stream to write to.
     * @throws IOException
     */
    @Override
    public void write(DataOutputStream dout) throws IOException {
        // Only the low 8 bits of the id are written, so 256 goes out as 0. The state is not
        // written at all.
        dout.writeByte((byte) channelId);
        super.write(dout);
    }

    public void setState(final int state) {
        // Values outside 0..2 are ignored silently, leaving the current state.
        if (state < STATE_CLOSED || state > STATE_OPEN) {
            return;
        }
        this.state = state;
    }

    @Override
    public void read(DataInputStream din) throws IOException {
        channelId = din.readByte() & 0xff;
        // The state is not on the wire, so every channel that is read comes back open.
        state = STATE_OPEN;
        super.read(din);
    }
}
