/*
 * Empty subclass that takes all of its behaviour from SmbDeviceHandler.
 */
package net.rim.protocol.iplayer.connection.handler.device.smb;

import net.rim.protocol.iplayer.connection.handler.device.smb.SmbDeviceHandler;

public class Handler extends SmbDeviceHandler
{
}
