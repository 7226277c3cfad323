/*
 * Exposes TlsSocketHandler under the class name Handler in this package, adding no behavior of its
 * own.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

public class Handler extends TlsSocketHandler
{

}
