/*
 * Relays bytes between a Connection2's streams and the SocketChannel behind a
 * SocketChannelBinding. open stores the connection and channel, sets both timeouts and takes the
 * connection's streams; start then connects, requires the socket to be connected, builds the log
 * prefix, registers with the ConnectionManager and sets active. send reads chunks from the
 * connection input and writes them to the socket, first waiting up to two seconds for
 * setReady(true); forward writes bytes from the server to the connection output. Both watch the
 * shared active flag, and once it is false they call cleanup to unregister, close the streams,
 * cancel the key and disconnect the channel.
 */
package net.rim.ippp.a.b.g.C.x.transport.channel.nio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.ippp.server.core.gateway.relay.ConnectionManager;
import net.rim.ippp.server.core.gateway.relay.util.Log;
import net.rim.ippp.server.core.gateway.relay.connection.Connection2;
import net.rim.ippp.a.b.g.C.x.transport.channel.ConnectionChannel;
import net.rim.ippp.channel.Channel;
import net.rim.ippp.channel.impl.SessionHandler;
import net.rim.ippp.channel.impl.SocketChannelBinding;

public class SocketChannelHandler implements ConnectionChannel, SessionHandler {
  /**
   * Applied by open to both the channel and the connection; it is static, so changing it affects
   * every handler opened afterwards.
   */
  public static long timeout = 100L;
  public Channel protocol;
  public Connection2 connection;
  public InputStream input;
  public OutputStream output;
  private SelectionKey selectionKey;
  private SocketChannel socket;
  /**
   * Becomes true only at the end of start; once it is false, send and forward tear the handler
   * down through cleanup.
   */
  private boolean active = false;
  /**
   * Guarded by this object's monitor through setReady and isReady, and send waits on it before it
   * writes.
   */
  private boolean registered;
  private String logPrefix = "";
  public int bufferSize = 16384;
  private String host = "";
  private int port;

  public void send(final byte[] data) throws IOException {
    // Each pass reads at most bufferSize bytes, 16384 by default, into a buffer allocated per
    // call.
    final byte[] chunk = new byte[bufferSize];
    try {
      boolean again = false;
      do {
        again = false;
        if (input == null) {
          break;
        }

        // -1 clears active, so cleanup runs after the loop; 0 leaves the loop with active
        // unchanged.
        final int msgSize = input.read(chunk);
        switch (msgSize) {
          case -1: // end of stream
            active = false;
            break;
          case 0: // no data read
            break;
          default:
            if (socket != null && socket.isConnected()) {
              if (active) {
                if (ConnectionManager.isDebugEnabled()) {
                  Log.logAtLevel(4,
                          logPrefix + " Sending to server: " + new String(chunk, 0, msgSize));
                }
                final ByteBuffer outBuf = ByteBuffer.wrap(chunk, 0, msgSize);

                // give the selector time to register the channel
                synchronized (this) {
                  try {
                    // Waits at most 2000 ms once; setReady and stop call notifyAll and end the
                    // wait early, and an interrupt is swallowed so the check below decides.
                    if (!isReady()) {
                      wait(2000);
                    }
                  } catch (final InterruptedException e) {
                  }
                }

                // Still unregistered after the wait: the handler deactivates and leaves the
                // switch, again stays false, and cleanup runs below.
                if (!isReady()) {
                  active = false;
                  Log.logAtLevel(4,
                          logPrefix + " Cannot be registered with the selector; the channel will " +
                                  "close");
                  break;
                } else {
                  // keep writing until the whole chunk is out
                  int num = 0;
                  // A write may take fewer bytes than remain, so this repeats with a 100 ms pause
                  // after each partial write; 16384 bytes written as 10000 then 6384 costs one
                  // pause.
                  do {
                    num += socket.write(outBuf);
                    if (num != msgSize) {
                      try {
                        Thread.sleep(100);
                      } catch (final InterruptedException e) {
                      }
                    }
                  } while ((num < msgSize));

                  if (ConnectionManager.isDebugEnabled()) {
                    Log.logAtLevel(4, logPrefix + " Number of Bytes sent to server: " + num);
                  }
                }
              }
              // Loops again only while the input reports buffered bytes and the handler is still
              // active.
              again = (input.available() > 0 && active);
            } else {
              again = false;
            }
        }
      } while (again);
    } catch (final InterruptedIOException e) {
      // ignored
    } catch (final ClosedChannelException e) {
      Log.logAtLevel(1, e.getMessage());
      active = false;
    } catch (final EOFException e) {
      active = false;
    } catch (final Throwable t) {
      // Any other failure is logged with its trace and ends the relay, while an
      // InterruptedIOException leaves active untouched so a read timeout does not close the
      // handler.
      Log.logException(1, t);
      active = false;
    }

    // The thread that called send performs the teardown.
    if (!active) {
      cleanup();
    }
  }

  /**
   * Called when data has been read from the channel;
   * writes it to the connection's output stream.
   */
  public void forward(final byte[] data) throws IOException {
    // A call after deactivation, or while no output stream is set, triggers cleanup instead of
    // writing.
    if (!active || output == null) {
      active = false;
      cleanup();
    } else if (data != null) {
      {
        Log.logAtLevel(100, logPrefix + " Reading from server: " + data.length);
        output.write(data);
        output.flush();
        Log.logAtLevel(100, logPrefix + " Finish Reading from server: " + data.length);
      }
    }
  }

  /**
   * Each resource is nulled after closing, so a second call finds the streams, key and channel
   * already gone; one close failure is logged and the rest still run.
   */
  public void cleanup() throws IOException {
    active = false;
    try {

      ConnectionManager.getInstance().unregister(this);
      if (output != null) {
        try {
          output.close();
        } catch (final Throwable t) {
          Log.logException(1, t);
        }
        output = null;
      }
      if (input != null) {
        try {
          input.close();
        } catch (final Throwable t) {
          Log.logException(1, t);
        }
        input = null;
      }
      if (selectionKey != null) {
        selectionKey.cancel();
        selectionKey = null;
      }

      if (protocol != null) {
        protocol.disconnect();
        protocol = null;
      }
      Log.logInfo(Log.lookupKey("CHANNEL_CLEANUP") + logPrefix);
    } catch (final Throwable t) {
      Log.logException(1, t);
    }
  }

  /**
   * Must precede start; both arguments are dereferenced at once and must be non-null.
   */
  public void open(final Connection2 connection, final Channel protocol) throws IOException {
    this.protocol = protocol;
    this.protocol.setTimeout(timeout);
    this.connection = connection;
    this.connection.setTimeout(timeout);
    input = this.connection.getInputStream();
    output = this.connection.getOutputStream();
  }

  public void start() throws IOException {
    Log.logInfo(Log.lookupKey("CHANNEL_STARTING"));
    protocol.connect();
    // Any Channel that is not a SocketChannelBinding fails here with ClassCastException.
    socket = ((SocketChannelBinding) protocol).getChannel();

    if (!socket.isConnected()) {
      throw new IOException(Log.lookupKey("CHANNEL_CLOSED"));
    }

    host = protocol.getHost();
    port = protocol.getPort();
    // With host h, port 80 and connection id 7 the prefix is h:80:7;
    logPrefix = host + ":" + port + ":" + connection.getId() + ";";

    // send holds back its writes until setReady(true) is called for the socket registered here.
    ConnectionManager.getInstance().register(socket, this);
    active = true;
    Log.logInfo(Log.lookupKey("CHANNEL_STARTED") + connection.getId());
  }

  /**
   * Marks the channel inactive and wakes any sender waiting
   * for the selector registration.
   */
  public synchronized void stop() throws IOException {
    active = false;
    notifyAll();
    // With active already false, this send pass reads at most one chunk without writing it, then
    // runs cleanup.
    if (protocol != null && protocol.isNonBlocking()) {
      send(new byte[0]);
    }
    Log.logInfo(Log.lookupKey("CHANNEL_STOPPED") + logPrefix);
  }

  /**
   * Only flushes and closes the output; the input, key, registration and channel stay in place and
   * output is not nulled.
   */
  public void close() throws IOException {
    final String closingMsg = Log.lookupKey("CHANNEL_LOGOFF") + logPrefix;
    if (active) {
      Log.logAtLevel(4, closingMsg);
    }

    active = false;

    if (output != null) {
      output.flush();
      output.close();
    }
  }

  public String getName3() {
    if (connection == null) {
      // Before open, a fixed placeholder id comes back rather than null.
      return "0000000000";
    }

    return connection.getId();
  }

  public Channel getProtocol() {
    return protocol;
  }

  public Connection2 getConnection() {
    return connection;
  }

  public void setKey(final SelectionKey key) {
    selectionKey = key;
  }

  public SelectionKey getKey() {
    return selectionKey;
  }

  public SocketChannel getChannel() {
    return socket;
  }

  public synchronized void setReady(final boolean ready) {
    registered = ready;
    // Wakes a send blocked in its registration wait.
    notifyAll();
  }

  public synchronized boolean isReady() {
    return registered;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }
}
