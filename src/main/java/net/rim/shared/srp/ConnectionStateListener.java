/*
 * A single-method callback, so a small class or lambda can implement it.
 */
package net.rim.shared.srp;

/**
 * Told when an SRP connection it is registered for changes state.
 */
public interface ConnectionStateListener {

    /**
     * Each state change arrives as one ConnectionState event.
     */
    void onRelayEvent(ConnectionState event);
}
