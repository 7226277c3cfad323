/*
 * Holds an AdminConfigEntry being filled together with the connection id whose properties fill it;
 * both fields are fixed at construction.
 */
package net.rim.shared.service.admin;

/**
 * A domain configuration being loaded, with the id of the service whose properties fill it.
 */
class ConnectionConfigPair
{
    final int connectionId;

    final AdminConfigEntry config;

    ConnectionConfigPair( int connectionId, AdminConfigEntry config )
    {
        this.connectionId = connectionId;
        this.config = config;
    }
}
