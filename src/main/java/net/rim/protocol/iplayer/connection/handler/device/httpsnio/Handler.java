package net.rim.protocol.iplayer.connection.handler.device.httpsnio;

/**
 * The secure NIO HTTP channel under the name the connection loader builds.
 */
public class Handler extends HttpsNioConnection {
}
