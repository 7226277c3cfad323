/*
 * Adds no members and reuses the device bsm Handler unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.bbconnect.bsm;

public class Handler extends net.rim.protocol.iplayer.connection.handler.device.bsm.Handler
{

}
