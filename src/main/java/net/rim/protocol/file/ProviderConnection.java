/*
 * Pairs the provider mapping used to open a connection with the connection itself, so a session
 * can check whether a later path still maps to the same provider before reusing it.
 */
package net.rim.protocol.file;

/**
 * Pairs a provider mapping with an open connection to that provider.
 */
class ProviderConnection {
    /** Provider for the connection.  */
    ProviderMapping providerMapping;

    /** Connection to the file provider. */
    NetworkConnection connection;

    /**
     * C'tor.
     */
    public ProviderConnection(ProviderMapping serverProvider, NetworkConnection connection) {
        this.providerMapping = serverProvider;
        this.connection = connection;
    }
}
