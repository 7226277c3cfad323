package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

/**
 * Handles default NIO connections.<p>
 */
public class Handler extends NioConnectionHandler {
}
