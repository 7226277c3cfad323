package net.rim.ippp.gme.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * Extends GmeException, so a record can be thrown. The first three constructor arguments go to the
 * base class and the rest are held in public fields.
 */
public class SecureRecord extends GmeException {

    public byte[] iv;
    public byte[] key;
    public int sequence;
    public byte[] payload;
    /** Whether the encrypted data in the payload has been confirmed. */
    public boolean confirmed;
    
    /**
     * The arrays are stored as given, not copied, so later changes by the caller show through the
     * getters.
     */
    public SecureRecord(String source, String classname, String errorKey, byte[] iv, byte[] key, boolean confirmed, int sequence, byte[] payload) {
        super(source, classname, errorKey);
        this.iv = iv;
        this.key = key;
        this.confirmed = confirmed;
        this.sequence = sequence;
        this.payload = payload;
    }

    /**
     * @return Returns the payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return Returns the key.
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * @return Returns the iv.
     */
    public byte[] getIv() {
        return iv;
    }

    /**
     * @return Returns the sequence.
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * @return Returns the confirmed.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * @param confirmed The confirmed to set.
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
    /**
     * @param payload The payload to set.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
    /**
     * @param key The key to set.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }
    /**
     * @param iv The iv to set.
     */
    public void setIv(byte[] iv) {
        this.iv = iv;
    }
    /**
     * @param sequence The sequence to set.
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
