/*
 * Implements Channel with direct SocketChannel reads and writes, and forwards selector readiness
 * to the ChannelListener. SSLChannel extends it and reuses its registration and interest methods
 * for the raw socket.
 */
package net.rim.utility.transport.ssl.handlers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.utility.transport.nio.ReadWriteListener;
import net.rim.utility.transport.nio.SelectorThread;

/**
 * A Channel that passes the bytes through unchanged. It is created on the selector thread and
 * takes over the socket's selection key from the Connector.
 */
public class PlainChannel implements Channel, ReadWriteListener
{
  protected final SelectorThread selectorThread;
  protected final SocketChannel socketChannel;
  protected final ChannelListener listener;

  public PlainChannel(SelectorThread pSelectorThread, SocketChannel pSocketChannel, ChannelListener pListener) throws IOException
  {
    selectorThread = pSelectorThread;
    socketChannel = pSocketChannel;
    listener = pListener;
    // Registering with zero interest ops means no callback arrives until registerForRead or
    // registerForWrite is called.
    selectorThread.registerChannel(socketChannel, 0, this);
  }

  public int read(ByteBuffer buffer) throws IOException
  {
    // Returns what SocketChannel.read returns: 0 when nothing is waiting, -1 at end of stream.
    return socketChannel.read(buffer);
  }

  public int write(ByteBuffer buffer) throws IOException
  {
    return socketChannel.write(buffer);
  }

  public void registerForRead() throws IOException
  {
    // Adds to any write interest already set instead of replacing it.
    selectorThread.addInterestOps(socketChannel, SelectionKey.OP_READ);
  }

  public void registerForWrite() throws IOException
  {
    selectorThread.addInterestOps(socketChannel, SelectionKey.OP_WRITE);
  }

  public void close() throws IOException
  {
    socketChannel.close();
  }

  public SocketChannel getSocketChannel()
  {
    return socketChannel;
  }

  /**
   * Readiness goes straight to the listener, which is expected to call read or write itself.
   */
  public void onReadable()
  {
    listener.handleRead();
  }

  public void onWritable()
  {
    listener.handleWrite();
  }
}
