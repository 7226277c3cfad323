package net.rim.protocol.iplayer.connection.handler.device.https;

/**
 * This class represents an HTTPS handler.
 */
public class Handler extends SecureCore
{
}
