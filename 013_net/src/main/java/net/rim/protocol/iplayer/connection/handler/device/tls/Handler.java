/*
 * Empty subclass that takes all of its behaviour from TlsDeviceHandler.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import net.rim.protocol.iplayer.connection.handler.device.tls.TlsDeviceHandler;

public class Handler extends TlsDeviceHandler
{
}
