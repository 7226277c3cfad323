/*
 * Builds the Channel that PacketChannel reads and writes through; SSLChannelFactory uses the
 * secure flag to pick TLS or plain.
 */
package net.rim.utility.transport.ssl.handlers;

import java.nio.channels.SocketChannel;

import net.rim.utility.transport.nio.SelectorThread;

public interface ChannelFactory
{
  Channel createChannel(final SocketChannel pSocketChannel, final SelectorThread pSelectorThread, final ChannelListener pListener, boolean secure) throws Exception;
}
