package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

/**
 * This class represents a handler which handles connections involving devices.
 * It provides a default mechanism for that handling.
 */
public class Handler extends DefaultDeviceHandler
{
}
