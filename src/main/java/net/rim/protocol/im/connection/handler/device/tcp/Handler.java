package net.rim.protocol.im.connection.handler.device.tcp;

/**
 * IM device connection handler for TCP connections.
 */
public class Handler extends Core {

}
