/*
 * Adds no members and reuses the device http Handler unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.bbconnect.http;

public class Handler extends net.rim.protocol.iplayer.connection.handler.device.http.Handler
{

}
