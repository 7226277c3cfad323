/*
 * Relays bytes both ways between a Connection2's streams and a TcpConnection's streams on the
 * thread that calls start. open stores the pair, sets both timeouts and takes the connection's
 * streams; start connects, rejects non-blocking channels, then loops while running, draining the
 * connection input into the remote output and then the remote input into the connection output.
 * Read timeouts are ignored so each pass alternates direction; end of stream or any other failure
 * clears running, and leaving the loop calls cleanup. stop only clears the volatile running flag.
 */
package net.rim.ippp.a.b.g.C.x.transport.channel.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import net.rim.ippp.server.core.gateway.relay.util.Log;
import net.rim.ippp.server.core.gateway.relay.connection.Connection2;
import net.rim.ippp.a.b.g.C.x.transport.channel.ConnectionChannel;
import net.rim.ippp.channel.Channel;
import net.rim.ippp.channel.TcpConnection;

public class StreamChannel implements ConnectionChannel {
  /**
   * Applied by open to both ends; it is static and shared by all instances.
   */
  public static long timeout = 100L;
  public Channel protocol;
  /**
   * Volatile because stop can run on a thread other than the one looping in start.
   */
  public volatile boolean running = true;
  public Connection2 connection;
  public InputStream inputStream;
  public OutputStream outputStream;
  public OutputStream remoteOutput;
  public InputStream remoteInput;
  public int bufferSize = 16384;
  public String threadName;
  public Thread thread;
  public ThreadGroup threadGroup;

  /**
   * Closes the connection streams, then the remote streams and channel only while a channel is
   * set; each failure is logged and the rest continue, and the finally block logs the thread name.
   */
  private void cleanup() throws IOException {
    running = false;
    try {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (final Throwable t) {
          Log.logException(1, t);
        }
        outputStream = null;
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final Throwable t) {
          Log.logException(1, t);
        }
        inputStream = null;
      }
      if (protocol != null) {
        if (remoteOutput != null) {
          try {
            remoteOutput.close();
          } catch (final Throwable t) {
            Log.logException(1, t);
          }
          remoteOutput = null;
        }
        if (remoteInput != null) {
          try {
            remoteInput.close();
          } catch (final Throwable t) {
            Log.logException(1, t);
          }
          remoteInput = null;
        }
        protocol.disconnect();
        protocol = null;
      }
    } catch (final Throwable e) {
      Log.logException(1, e);
    } finally {
      String name = Thread.currentThread().getName();
      // The generic reader thread name is suffixed with a hyphen and the threadName recorded in
      // start.
      if (name != null && name.equals("ConnectionsInputStreamesReader")) {
        name = name + (threadName == null ? "" : "-" + threadName);
      }
      Log.logInfo("TCP Thread: " + name
              + " cleaned up");
    }
  }

  public void open(final Connection2 connection, final Channel protocol) {
    this.protocol = protocol;
    this.protocol.setTimeout(timeout);
    this.connection = connection;
    this.connection.setTimeout(timeout);
    inputStream = this.connection.getInputStream();
    outputStream = this.connection.getOutputStream();
  }

  public String getName3() {
    // Unlike the socket handler, this returns null before open.
    if (connection == null) {
      return null;
    }

    return connection.getId();
  }

  public void start() throws IOException {
    threadName = Thread.currentThread().getName();
    Log.logInfo("TCP Thread: " + threadName + " started");
    final byte[] buf = new byte[bufferSize];

    protocol.connect();

    // The channel is already connected at this point; running is cleared and the exception
    // propagates without cleanup.
    if (protocol.isNonBlocking()) {
      running = false;
      throw new IOException("INVALID PROTOCOL");
    }

    // Any blocking channel that is not a TcpConnection fails here with ClassCastException.
    remoteOutput = ((TcpConnection) protocol).getOutput();
    remoteInput = ((TcpConnection) protocol).getInput();

    while (running) {
      int numBytesRead;

      try {
        boolean again = false;
        do {
          again = false;
          // -1 ends the loop, 0 yields to the other direction, and otherwise the bytes are
          // forwarded and flushed, repeating while more input is available.
          numBytesRead = inputStream.read(buf);
          switch (numBytesRead) {
            case -1: // end of stream
              running = false;
              break;
            case 0: // no data read
              break;
            default:
              remoteOutput.write(buf, 0, numBytesRead);
              remoteOutput.flush();
              again = (inputStream.available() > 0 && running);
          }
        } while (again);
      } catch (final InterruptedIOException ignore) {
      } catch (final EOFException e) {
        running = false;
        // Skips the server-to-client half; with running false the loop exits to cleanup.
        continue;
      } catch (final Throwable fe) {
        Log.logException(1, fe);
        running = false;
        continue;
      }

      // Also reached after a timed-out read, so an idle client still gives the server side its
      // turn.
      try {
        boolean again = false;
        do {
          again = false;
          numBytesRead = remoteInput.read(buf);
          switch (numBytesRead) {
            case -1: // end of stream
              running = false;
              break;
            case 0: // no data read
              break;
            default:
              outputStream.write(buf, 0, numBytesRead);
              outputStream.flush();
              again = (remoteInput.available() > 0 && running);
          }
        } while (again);
      } catch (final InterruptedIOException ignore) {
      } catch (final EOFException e) {
        running = false;
      } catch (final Throwable fe) {
        running = false;
        Log.logException(1, fe);
      }
    }

    // Reached only once running is false; failures during connect or the protocol check never get
    // here.
    cleanup();
  }

  /**
   * Marks the channel as stopped so that the relay loop in start() ends.
   */
  public synchronized void stop() throws IOException {
    // Nothing is closed or interrupted; the loop notices the flag only after its current reads
    // return.
    running = false;
    String name = Thread.currentThread().getName();
    if (name != null && name.equals("ConnectionsInputStreamesReader")) {
      name = name + (threadName == null ? "" : "-" + threadName);
    }
    Log.logInfo("TCP Thread: " + name + " stopped");
  }

  public Channel getProtocol() {
    return protocol;
  }

  public Connection2 getConnection() {
    return connection;
  }
}
