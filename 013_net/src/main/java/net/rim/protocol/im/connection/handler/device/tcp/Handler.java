package net.rim.protocol.im.connection.handler.device.tcp;

/**
 * Connection handler for TCP connections to the device.
 */
public class Handler extends TcpHandlerBase {
}
