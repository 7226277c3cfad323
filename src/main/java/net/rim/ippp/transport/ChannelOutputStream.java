/*
 * Adapts a ConnectionChannel to the OutputStream API for one channel id: each write, flush and
 * close is forwarded to the channel under that id, so several streams can share one channel. The
 * stream also carries a byte buffer and an open flag that callers read and replace through
 * accessors.
 */
package net.rim.ippp.transport;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {

    public ChannelOutputStream(ConnectionChannel channel, int channelId) {
        this.channelId = channelId;
        this.channel = channel;
        this.scratch = null;
        this.buffer = new ExposedByteArrayOutputStream();
        this.open = true;
    }

    @Override
    public void write(int b) throws IOException {
        // The one-byte array is created on the first single-byte write and reused afterwards, so
        // later single-byte writes allocate nothing.
        if (scratch == null) {
            scratch = new byte[1];
        }

        scratch[0] = (byte) b;
        write(scratch, 0, 1);
    }

    @Override
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        // Bad ranges are rejected before anything reaches the channel; for example off 4 and len 8
        // on a 10-byte array fail because 12 > 10.
        if ((off < 0) || (len < 0) || (off + len > b.length)) {
            throw new IllegalArgumentException();
        }
        channel.write(channelId, b, off, len);
    }

    @Override
    public void flush() throws IOException {
        channel.flush(channelId);
    }

    @Override
    public void close() throws IOException {
        channel.close(channelId);
    }

    public ExposedByteArrayOutputStream getBuffer() {
        return buffer;
    }

    public void setBuffer(ExposedByteArrayOutputStream buffer) {
        this.buffer = buffer;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    // -------------------------------------------------------------------------
    // PRIVATE FIELDS
    // -------------------------------------------------------------------------

    private ConnectionChannel channel;

    private int channelId;

    private byte[] scratch;

    private ExposedByteArrayOutputStream buffer;

    private boolean open;
}
