/*
 * Mutable header for data arriving from the lower layer: a type, key, iv and digest byte arrays, a
 * length and a label. IncomingLowerThread delivers only headers whose type is 5 or 8. It builds
 * the message from keyBytes and passes digestBytes as its data.
 */
package net.rim.ippp.gme;

public class GmeHeader {
    public int type;
    public byte[] keyBytes;
    public byte[] ivBytes;
    public byte[] digestBytes;
    public int length;
    public String label;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public GmeHeader() {
        this.type = 8;
        this.keyBytes = null;
        this.ivBytes = null;
        this.digestBytes = null;
    }

    /**
     * Leaves type at 0, so IncomingLowerThread skips such a header unless setType gives it 5 or 8.
     */
    public GmeHeader(final byte[] keyBytes, final byte[] ivBytes, final int length) {
        this.ivBytes = ivBytes;
        this.keyBytes = keyBytes;
        this.length = length;
    }

    public byte[] getKeyBytes() {
        return this.keyBytes;
    }

    public byte[] getIvBytes() {
        return this.ivBytes;
    }

    public byte[] getDigestBytes() {
        return this.digestBytes;
    }

    public int getLength() {
        return this.length;
    }

    public int getType() {
        return this.type;
    }

    /**
     * digestBytes and label are not cleared here.
     */
    public void reset() {
        this.type = 8;
        this.keyBytes = null;
        this.ivBytes = null;
        this.length = 0;
    }

    public void setKeyBytes(final byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public void setIvBytes(final byte[] ivBytes) {
        this.ivBytes = ivBytes;
    }

    public void setDigestBytes(final byte[] digestBytes) {
        this.digestBytes = digestBytes;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public void setType(final int type) {
        this.type = type;
    }
}
