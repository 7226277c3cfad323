/*
 * Exposes the device-side DefaultDeviceHandler as Handler in this server package, unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.server.defaulthandler;

import net.rim.protocol.iplayer.connection.handler.device.defaulthandler.DefaultDeviceHandler;

public class Handler extends DefaultDeviceHandler
{
}
