/*
 * Callback interface for a cMIME push connection. It receives one call per pin for a confirmed,
 * returned or failed delivery, each identified by push id and pin.
 */
package net.rim.protocol.cmimep2player;

/**
 * Receives the per-pin outcome of a cMIME push connection.
 */
public interface CmimeP2Listener {

    void pushConfirmed(String pushId, String pin);

    void pushReturned(String pushId, String pin);

    void pushFailedPin(String pushId, String pin);

    /**
     * @return the name of the service that owns the pushes
     */
    String getServiceIdentifier();

    /**
     * Receives connection events, e.g. a closed connection.
     */
    void onEvent(String event);
}
