/*
 * Adds no members and reuses the device defaulthandler Handler unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.bbconnect.defaulthandler;

public class Handler extends net.rim.protocol.iplayer.connection.handler.device.defaulthandler.Handler
{

}
