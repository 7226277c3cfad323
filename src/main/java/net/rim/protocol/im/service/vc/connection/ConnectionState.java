/*
 * Lifecycle states of a virtual connection, from creation through connect, reconnect and teardown.
 */
package net.rim.protocol.im.service.vc.connection;

enum ConnectionState {
    CREATED, 
    CONNECTING, 
    CONNECTED, 
    RECONNECTING, 
    DISCONNECTING, 
    DISCONNECTED, 
    CONNECTION_DROPPED,
    CONNECT_FAILED;
    
    public static ConnectionState fromName(String name) {
        return Enum.valueOf(ConnectionState.class, name);
    }
}
