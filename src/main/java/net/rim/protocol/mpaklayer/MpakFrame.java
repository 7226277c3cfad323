/*
 * Collects a frame's three byte arrays through setters and writes them in header, payload, footer
 * order. reset clears all three so the object can take the next frame.
 */
package net.rim.protocol.mpaklayer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the header, payload and footer bytes of one frame.
 */
public class MpakFrame {

    private byte[] header;

    private byte[] payload;

    private byte[] footer;

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getFooter() {
        return footer;
    }

    public byte[] getHeader() {
        return header;
    }

    /**
     * After reset, writeToStream cannot run until all three parts are set again.
     */
    public void reset() {
        header = null;
        payload = null;
        footer = null;
    }

    public void setPayload(final byte[] data) {
        payload = data;
    }

    public void setFooter(final byte[] data) {
        footer = data;
    }

    public void setHeader(final byte[] data) {
        header = data;
    }

    /**
     * Writes each part as a 4-byte big-endian length followed by its bytes. For example, a 2-byte
     * header gives 00 00 00 02 and then the two bytes. All three parts must be non-null.
     */
    public void writeToStream(final OutputStream stream) throws IOException {
        // The wrapper is neither flushed nor closed, so the caller's stream stays open.
        final DataOutputStream dos = new DataOutputStream(stream);
        dos.writeInt(getHeader().length);
        dos.write(getHeader());
        dos.writeInt(getPayload().length);
        dos.write(getPayload());
        dos.writeInt(getFooter().length);
        dos.write(getFooter());
    }
}
