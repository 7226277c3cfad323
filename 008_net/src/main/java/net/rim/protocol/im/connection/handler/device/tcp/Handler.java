package net.rim.protocol.im.connection.handler.device.tcp;

import net.rim.ippp.transport.channel.stream.StreamChannel;

/**
 * IM device connection handler for TCP connections.
 */
public class Handler extends StreamChannel {

}
