/*
 * Lets PacketChannel do non-blocking I/O without knowing whether the bytes pass through TLS;
 * callers read and write application bytes and ask for one readiness callback at a time.
 */
package net.rim.utility.transport.ssl.handlers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A connected socket as PacketChannel uses it: plain (PlainChannel) or TLS (SSLChannel). Reads and
 * writes never block; readiness is asked for with registerForRead and registerForWrite, and the
 * SelectorThread then calls the ChannelListener's handleRead or handleWrite once.
 */
public interface Channel
{
  /** Application bytes read into the buffer: 0 when none are there yet, -1 at the end of the stream. */
  int read(ByteBuffer buffer) throws IOException;

  /** Application bytes taken from the buffer: 0 when the channel cannot take any yet. */
  int write(ByteBuffer buffer) throws IOException;

  /**
   * Asks for one handleRead; it must be called again after each callback to keep reading.
   */
  void registerForRead() throws IOException;

  void registerForWrite() throws IOException;

  /**
   * Closes the underlying socket; SSLChannel first tries to send its closing record.
   */
  void close() throws IOException;

  SocketChannel getSocketChannel();
}
