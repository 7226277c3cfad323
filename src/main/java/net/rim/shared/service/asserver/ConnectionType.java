/*
 * Marks whether a server serves only its listed names or every name.
 */
package net.rim.shared.service.asserver;

enum ConnectionType {

    OPEN, DEDICATED;

    public static ConnectionType fromName(String name) {
        return Enum.valueOf(ConnectionType.class, name);
    }
}
