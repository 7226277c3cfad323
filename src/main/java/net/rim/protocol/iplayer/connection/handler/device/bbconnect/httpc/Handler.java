/*
 * Adds no members and reuses the device httpc Handler unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.bbconnect.httpc;

public class Handler extends net.rim.protocol.iplayer.connection.handler.device.httpc.Handler
{

}
