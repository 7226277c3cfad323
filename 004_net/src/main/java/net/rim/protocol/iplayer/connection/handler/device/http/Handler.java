package net.rim.protocol.iplayer.connection.handler.device.http;

/**
 * This class represents a HTTP handler.
 */

public class Handler extends Core
{
}
