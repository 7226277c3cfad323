/*
 * Device-side https connection handler that adds nothing beyond HttpsHandlerBase.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

public class Handler extends HttpsHandlerBase
{
}
