package net.rim.protocol.im.connection.handler.device.tcpchannel;

/**
 * IM device connection handler for TCP channel connections.
 */
public class Handler extends Core {

}
