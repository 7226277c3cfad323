/*
 * Concrete HTTP NIO handler that uses HttpNioChannel's behaviour with no changes.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

public class Handler extends HttpNioChannel {
}
