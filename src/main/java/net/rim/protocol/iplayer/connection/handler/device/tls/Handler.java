/*
 * Exposes TlsHandler unchanged under the class name Handler, adding no members.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

public class Handler extends TlsHandler {
}
