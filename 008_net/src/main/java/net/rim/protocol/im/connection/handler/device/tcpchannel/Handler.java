package net.rim.protocol.im.connection.handler.device.tcpchannel;

import net.rim.ippp.transport.channel.socket.SocketChannelConnection;

/**
 * IM device connection handler for TCP channel connections.
 */
public class Handler extends SocketChannelConnection {

}
