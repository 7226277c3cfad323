/*
 * Holds one frame's footer bytes; reset clears it to null for reuse.
 */
package net.rim.protocol.mpaklayer;

public class FrameFooter {

    private byte[] footer;

    public byte[] getFooter() {
        return footer;
    }

    public void reset() {
        footer = null;
    }

    public void setFooter(final byte[] data) {
        footer = data;
    }
}
