/*
 * Device connection handler that inherits all its behaviour from DeviceConnectionHandler.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import net.rim.ippp.app.base.gateway.mobile.transport.protocol.handler.device.DeviceConnectionHandler;

public class Handler extends DeviceConnectionHandler
{

}
