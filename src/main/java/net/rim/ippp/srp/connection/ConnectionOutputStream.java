/*
 * Adapts a Connection2 to java.io.OutputStream by passing writes, flush and close straight to the
 * connection; unlike the input adapter, none of its methods are synchronized.
 */
package net.rim.ippp.srp.connection;

import java.io.IOException;

public class ConnectionOutputStream extends java.io.OutputStream {
  public Connection2 connection;
  private boolean closed;

  public ConnectionOutputStream(Connection2 connection) {
    this.connection = connection;
  }

  @Override
  public void close() throws IOException {
    connection.close();
  }

  @Override
  public void flush() throws IOException {
    connection.flush();
  }

  @Override
  public void write(byte[] bytes) throws IOException {
    connection.write(bytes, 0, bytes.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    connection.write(buffer, offset, length);
  }

  @Override
  public void write(int b) throws IOException {
    connection.write(b);
  }
}
