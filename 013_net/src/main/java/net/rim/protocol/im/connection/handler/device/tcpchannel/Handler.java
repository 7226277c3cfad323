package net.rim.protocol.im.connection.handler.device.tcpchannel;

/**
 * Connection handler for TCP channel connections to the device.
 */
public class Handler extends TcpChannelHandlerBase {
}
