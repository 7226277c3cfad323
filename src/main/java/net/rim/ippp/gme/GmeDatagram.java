/*
 * Mutable carrier for one datagram: source, target, digest, key and iv byte arrays, an int
 * sequence, an int flags, the booleans secure, isFinal and flagged, and a label.
 * IncomingHigherThread turns one into a message. It reads ivBytes as the payload (null means an
 * acknowledgement), digestBytes as the destination, flags as the transaction id, keyBytes as the
 * content id, isFinal as the priority and flagged as the replayed mark.
 * NotificationRouter.sendPacket hands one upward and logs its fields. Arrays are stored by
 * reference, so changing an array after setting it changes the datagram.
 */
package net.rim.ippp.gme;

public class GmeDatagram {
    public int sequence;
    public int flags;
    public byte[] keyBytes;
    public byte[] ivBytes;
    public boolean secure;
    public byte[] digestBytes;
    public byte[] sourceBytes;
    public byte[] targetBytes;
    public boolean isFinal;
    /**
     * The only field with an initializer, so every constructor starts it false; no constructor
     * takes it as a parameter.
     */
    public boolean flagged = false;
    public String label;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Label is not touched here, so it starts null.
     */
    public GmeDatagram() {
        this.secure = false;
        this.keyBytes = null;
        this.ivBytes = null;
        this.digestBytes = null;
        this.targetBytes = null;
        this.sourceBytes = null;
        this.flags = 0;
        this.sequence = 0;
        this.isFinal = false;
    }

    /**
     * Leaves targetBytes null and isFinal false.
     */
    public GmeDatagram(final int sequence, final byte[] id, final byte[] digest, final boolean isSecure, final int seq, final byte[] keyBytes, final byte[] ivBytes) {
        this(sequence, id, digest, null, isSecure, seq, keyBytes, ivBytes, false);
    }

    public GmeDatagram(final int sequence, final byte[] id, final byte[] digest, final byte[] target, final boolean isSecure, final int seq, final byte[] keyBytes, final byte[] ivBytes) {
        this(sequence, id, digest, target, isSecure, seq, keyBytes, ivBytes, false);
    }

    /**
     * The parameter id is stored as sourceBytes and seq as flags, not as sequence; sequence gets
     * the first int argument.
     */
    public GmeDatagram(final int sequence, final byte[] id, final byte[] digest, final byte[] target, final boolean isSecure, final int seq, final byte[] keyBytes, final byte[] ivBytes, final boolean flag) {
        this.sequence = sequence;
        this.sourceBytes = id;
        this.digestBytes = digest;
        this.targetBytes = target;
        this.secure = isSecure;
        this.flags = seq;
        this.keyBytes = keyBytes;
        this.ivBytes = ivBytes;
        this.isFinal = flag;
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

    public byte[] getSourceBytes() {
        return this.sourceBytes;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getSequence() {
        return this.sequence;
    }

    public boolean isSecure() {
        return this.secure;
    }

    /**
     * targetBytes is not checked, so a datagram from the seven-argument constructor, whose target
     * is null, can still be complete.
     */
    public boolean isComplete() {
        return this.getIvBytes() != null && this.getDigestBytes() != null && this.getSourceBytes() != null && this.getKeyBytes() != null;
    }

    /**
     * Restores what the default constructor sets; flagged and label keep their values.
     */
    public void reset() {
        this.sequence = 0;
        this.sourceBytes = null;
        this.digestBytes = null;
        this.targetBytes = null;
        this.secure = false;
        this.flags = 0;
        this.keyBytes = null;
        this.ivBytes = null;
        this.isFinal = false;
    }

    public void setSecure(final boolean secure) {
        this.secure = secure;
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

    public void setSourceBytes(final byte[] sourceBytes) {
        this.sourceBytes = sourceBytes;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setTargetBytes(final byte[] targetBytes) {
        this.targetBytes = targetBytes;
    }

    public byte[] getTargetBytes() {
        return this.targetBytes;
    }

    public void setFinal(final boolean isFinal) {
        this.isFinal = isFinal;
    }

    public boolean isFinal() {
        return this.isFinal;
    }

    public void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return this.flagged;
    }
}
