/*
 * Adds no members and reuses the device https Handler unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.bbconnect.https;

public class Handler extends net.rim.protocol.iplayer.connection.handler.device.https.Handler
{

}
