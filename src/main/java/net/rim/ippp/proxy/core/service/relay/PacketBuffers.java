/*
 * Mutable holder for three byte arrays named primary, secondary and tertiary; clear() sets all
 * three to null.
 */
package net.rim.ippp.proxy.core.service.relay;

public class PacketBuffers {

    private byte[] secondary;
    private byte[] tertiary;
    private byte[] primary;

    public byte[] getSecondary() {
        return secondary;
    }

    public byte[] getTertiary() {
        return tertiary;
    }

    public byte[] getPrimary() {
        return primary;
    }

    public void clear() {
        this.primary = null;
        this.secondary = null;
        this.tertiary = null;
    }

    public void setSecondary(byte[] secondary) {
        this.secondary = secondary;
    }

    public void setTertiary(byte[] tertiary) {
        this.tertiary = tertiary;
    }

    /**
     * Each setter keeps the caller's array reference, so later writes to that array show through
     * the getters.
     */
    public void setPrimary(byte[] primary) {
        this.primary = primary;
    }
}
