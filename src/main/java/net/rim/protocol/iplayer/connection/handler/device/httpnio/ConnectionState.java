package net.rim.protocol.iplayer.connection.handler.device.httpnio;

/**
 * Represents the connection state
 */
public enum ConnectionState {

    NEW,

    INITTED,

    REQUEST_CONTROL,

    REQUEST_BODY,

    RESPONSE_CONTROL,

    RESPONSE_BODY,

    REQUEST_ERROR,

    RESPONSE_ERROR,

    CANCELED,

    COMPLETE;

    /**
     * Returns the ConnectionState with the specified name.
     *
     * @throws NullPointerException - if the value is null
     * @throws IllegalArgumentException - if the name doesn't match any ConnectionState object
     */
    public static ConnectionState fromName(final String value) {
        // Same as valueOf: the name must match a constant exactly, case included.
        return ConnectionState.valueOf(ConnectionState.class, value);
    }
}
