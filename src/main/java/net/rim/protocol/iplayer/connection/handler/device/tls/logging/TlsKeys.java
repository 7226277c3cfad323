/*
 * Re-exports the inherited protocolKey under the public constant name PROTOCOL_KEY for TLS handler
 * log messages.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerResources;

/**
 * Log keys of the TLS connection handler.
 */
public class TlsKeys extends HandlerResources
{
    public static final String PROTOCOL_KEY = protocolKey;
}
