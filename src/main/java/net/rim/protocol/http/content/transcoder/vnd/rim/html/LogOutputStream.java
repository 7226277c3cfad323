/*
 * Buffers bytes until a newline, then logs the collected line at level 4 under "http" and empties
 * the buffer.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import net.rim.protocol.iplayer.connection.handler.logging.Logger;

/**
 * Collects written bytes and logs them line by line.
 */
class LogOutputStream extends OutputStream {

  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public LogOutputStream() {

  }

  @Override
  public void flush() {
    try {
      super.flush();
      // Bytes become text with the platform default charset.
      Logger.log(4, "http", buffer.toString());
      buffer.reset();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void write(int b) {
    // The newline byte triggers the flush and is not logged itself.
    if (b == '\n') {
      flush();
    } else {
      buffer.write(b);
    }

  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
