/*
 * Device-side ocsp connection handler whose behaviour all comes from OcspConnectionBase.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

public class Handler extends OcspConnectionBase
{
}
