/*
 * Process-wide singleton, created eagerly; getInstance always returns that one instance. It holds
 * the PIN filter passed to setPinFilter.
 */
package net.rim.protocol.gme.implementation.ep2p;

import net.rim.protocol.bbm.pinfiltering.BBMPinFilteringService;

/**
 * Routes device to device (EP2P) messages; the admin command hands it the PIN filter to apply.
 */
public final class EP2PMessageRouter {

    private static final EP2PMessageRouter INSTANCE = new EP2PMessageRouter();

    /**
     * volatile, so a filter set by one thread is seen by other threads without locking.
     */
    private volatile BBMPinFilteringService pinFilter;

    private EP2PMessageRouter() {
    }

    public static EP2PMessageRouter getInstance() {
        return INSTANCE;
    }

    public void setPinFilter(BBMPinFilteringService pinFilter) {
        this.pinFilter = pinFilter;
    }
}
