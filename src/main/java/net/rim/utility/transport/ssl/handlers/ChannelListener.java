/*
 * Read and write readiness callbacks, implemented by PacketChannel.
 */
package net.rim.utility.transport.ssl.handlers;

public interface ChannelListener
{
  public void handleRead();
  
  public void handleWrite();
}
