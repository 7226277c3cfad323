/*
 * Forwards length-prefixed frames from a connection's input to a channel's output until the stream
 * ends, an error occurs or stop is called. Each frame is a 4-byte big-endian size followed by that
 * many bytes. The bytes are copied through a reusable buffer of at most 8192 bytes and flushed
 * once per frame. attach must precede run.
 */
package net.rim.ippp.push.protocol.stream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.shared.service.log.LogService;

public class StreamPipe
  implements ProtocolHandler
{
  private ProtocolElement connection;
  private Connection2 channel;
  /**
   * Loop flag for run. It is cleared by stop, by end of stream and by any failure other than an
   * interrupted read.
   */
  private boolean running = true;
  private byte[] buffer;
  private static final int CHUNK_SIZE = 8192;
  
  private void init()
    throws IOException
  {}
  
  public void attach(Connection2 channel, ProtocolElement conn)
  {
    connection = conn;
    this.channel = channel;
  }
  
  public void run()
    throws IOException
  {
    connection.connect();
    
    DataOutputStream output = channel.getOutputStream();
    DataInputStream input = connection.getDataInput();
    // Bytes still owed for the current frame. It survives an interrupted read, so the next pass
    // resumes that frame instead of reading a new size.
    int remaining = 0;
    while (running)
    {
      int len = 0;
      try
      {
        int size = remaining > 0 ? remaining : input.readInt();
        // A negative size is handled by the Throwable branch, which stops the pipe and reports the
        // error to the channel.
        if (size < 0) {
          throw new IOException("Invalid frame size: " + size);
        }
        // The buffer only grows and never exceeds 8192 bytes; a 20000-byte frame is copied in
        // reads of at most 8192, 8192 and 3616 bytes.
        int chunk = Math.min(size, CHUNK_SIZE);
        if (buffer == null) {
          buffer = new byte[chunk];
        } else if (buffer.length < chunk) {
          buffer = new byte[chunk];
        }
        remaining = size;
        boolean written = false;
        while (remaining > 0)
        {
          len = input.read(buffer, 0, Math.min(remaining, buffer.length));
          // End of stream in the middle of a frame stops the pipe after the bytes already written.
          if (len == -1)
          {
            running = false;
            break;
          }
          if (len > 0)
          {
            output.write(buffer, 0, len);
            written = true;
            remaining -= len;
          }
        }
        // A zero-length frame writes nothing and skips the flush.
        if (written) {
          output.flush();
        }
      }
      catch (InterruptedIOException ioi) {}catch (EOFException eof)
      {
        running = false;
      }
      catch (Throwable t)
      {
        running = false;
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        try
        {
          ProtocolException pe = new ProtocolException((byte)127, StackTraces.stackTraceToString(t));
          channel.handleError(pe);
        }
        catch (IOException ioe2)
        {
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioe2);
        }
      }
    }
  }
  
  /**
   * Only clears the flag. A read that is already blocked is not interrupted, so the loop ends when
   * it next checks the flag.
   */
  public synchronized void stop()
    throws IOException
  {
    running = false;
  }
}
