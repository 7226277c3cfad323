package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * This class represents a handler which handles OCSP connections.
 */
public class Handler extends OcspCore
{
}
