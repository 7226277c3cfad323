/*
 * Adapts a Connection2 to java.io.InputStream by passing every read, skip, mark, reset, available
 * and close call straight to the wrapped connection, so nothing is buffered in this class.
 */
package net.rim.ippp.srp.connection;

import java.io.IOException;

public class ConnectionInputStream extends java.io.InputStream {
  private Connection2 connection;
  private boolean closed;

  public ConnectionInputStream(Connection2 connection) {
    this.connection = connection;
  }

  /**
   * Every override except markSupported is synchronized on this wrapper, so threads sharing one
   * instance take turns calling into the connection.
   */
  @Override
  public synchronized int available() throws IOException {
    return connection.available();
  }

  /**
   * Closing this stream closes the underlying connection itself, not just this view of it.
   */
  @Override
  public synchronized void close() throws IOException {
    connection.close();
  }

  @Override
  public synchronized void mark(int readLimit) {
    connection.mark(readLimit);
  }

  @Override
  public boolean markSupported() {
    return connection.markSupported();
  }

  @Override
  public synchronized int read() throws IOException {
    return connection.read();
  }

  @Override
  public synchronized int read(byte[] bytes) throws IOException {
    return connection.read(bytes);
  }

  @Override
  public synchronized int read(byte[] buffer, int offset, int length)
      throws IOException {
    return connection.read(buffer, offset, length);
  }

  @Override
  public synchronized void reset() throws IOException {
    connection.reset();
  }

  @Override
  public synchronized long skip(long byteCount) throws IOException {
    return connection.skip(byteCount);
  }
}
