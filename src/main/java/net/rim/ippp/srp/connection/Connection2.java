/*
 * Declares one byte connection that joins InputStream and OutputStream operations with connection
 * control: reconnect, disconnect, isConnected and a timeout setter. ConnectionInputStream and
 * ConnectionOutputStream wrap an implementation so stream-based code can use it, and
 * ReconnectingConnection implements it over a socket.
 */
package net.rim.ippp.srp.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection2 {

  int available() throws IOException;

  void close() throws IOException;

  void reconnect() throws IOException;

  void disconnect() throws IOException;

  void flush() throws IOException;

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  boolean isConnected();

  void mark(int readlimit);

  boolean markSupported();

  int read() throws IOException;

  int read(byte[] b) throws IOException;

  int read(byte[] b, int off, int len) throws IOException;

  void reset() throws IOException;

  void setTimeout(long milliseconds);

  long skip(long n) throws IOException;

  void write(byte[] bytes) throws IOException;

  void write(byte[] buffer, int offset, int length) throws IOException;

  void write(int b) throws IOException;
}
