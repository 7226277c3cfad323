/*
 * Immutable: the Mac and the check flag are set once in the constructor and only read afterwards.
 */
package net.rim.protocol.keynego;

import javax.crypto.Mac;

/**
 * The message integrity agreed with a device: the MAC that signs and checks its IM packets, and
 * whether packets from the device are checked. Kept in the device's storage under
 * "messageIntegrity".
 */
public class MessageIntegrity {
    /**
     * The same Mac object goes to every caller, and a Mac keeps state between update and doFinal.
     */
    private final Mac mac;
    private final boolean verificationEnabled;

    public MessageIntegrity(Mac mac, boolean verificationEnabled) {
        this.mac = mac;
        this.verificationEnabled = verificationEnabled;
    }

    public Mac getMac() {
        return mac;
    }

    public boolean isVerificationEnabled() {
        return verificationEnabled;
    }
}
