/*
 * Keeps an authenticated socket session to a fixed host and port alive by wrapping most stream
 * operations in a retry loop: when one fails, connected is cleared and reconnectInUse calls
 * reconnect, which opens a new socket, runs an SrpHandshake and sets connected again only if it
 * succeeds. The read methods also wait a minute before reconnecting, and once disconnect has set
 * closing they throw InterruptedIOException instead of retrying. Each identity's connected state
 * goes into a static map that is published as a status string. getInputStream and getOutputStream
 * return null until a reconnect succeeds, because the adapter streams are created there.
 */
package net.rim.ippp.srp.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.ippp.a.b.g.M.srp.SrpHandshake;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;

public class ReconnectingConnection implements Connection2 {
  private Socket socket;
  private String host;
  private int port;
  /**
   * Set only after a successful handshake; operations that find it false go straight to
   * reconnectInUse, and any failure clears it.
   */
  private boolean connected;
  /**
   * Set by disconnect and never reset to false in this class; once true, a failing read throws
   * InterruptedIOException rather than reconnecting.
   */
  private boolean closing = false;
  /**
   * Socket read timeout in milliseconds, applied only while the handshake runs; it is 0 until
   * setTimeout is called, which for Socket means no timeout.
   */
  private long timeout;
  private DataInputStream input;
  private DataOutputStream output;
  /**
   * The adapter streams are created on the first successful handshake and reused across
   * reconnects, so code holding them keeps working after the socket is replaced.
   */
  private InputStream inputStream;
  private OutputStream outputStream;
  /**
   * Number of callers currently inside a beginUse/endUse bracket; reconnect does its work only
   * when this is exactly 1.
   */
  private int useCount = 0;
  private String identity;
  /**
   * Shared by all instances and keyed by identity; the constructor replaces it, so each new
   * instance starts with an empty map.
   */
  private static HashMap statusMap;

  public ReconnectingConnection(String identity, String host, int port) {
    this.host = host;
    this.port = port;
    this.identity = identity;
    statusMap = new HashMap();
  }

  private boolean performHandshake(DataInputStream in, DataOutputStream out)
      throws java.lang.Throwable {
    SrpHandshake shake = new SrpHandshake(identity, in, out);
    shake.authenticate();
    return shake.isAuthenticated();
  }

  // Records the state for this identity and returns all states as "id=state,...".
  private static String setStatus(String identity, boolean status) {
    statusMap.put(identity, new Boolean(status));
    StringBuffer buffer = new StringBuffer();
    Set keys = statusMap.keySet();
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      buffer.append(key);
      buffer.append('=');
      buffer.append(statusMap.get(key));
      buffer.append(',');
    }
    // Drops the trailing comma; with entries a=true and b=false the result is "a=true,b=false", in
    // the map's iteration order.
    if (buffer.length() > 0) {
      buffer.setLength(buffer.length() - 1);
    }
    return buffer.toString();
  }

  /**
   * Brackets reconnect with beginUse and endUse, so a lone caller makes useCount 1 and actually
   * reconnects.
   */
  public int available() throws IOException {
    // Does not check connected; any failure, including a null input before the first connect,
    // clears connected and reconnects, then asks again.
    while (true) {
      try {
        return input.available();
      } catch (java.lang.Throwable t) {
        connected = false;
        reconnectInUse();
      }
    }
  }

  /**
   * Closes only the input and the socket, leaving connected as it was and not setting closing, so
   * a later read meets the closed stream as a failure and reconnects.
   */
  public void close() throws IOException {
    if (socket != null) {
      input.close();
      socket.close();
    }
  }

  public synchronized void reconnect() throws IOException {
    // Only a sole user reconnects; concurrent callers wait briefly and return.
    if (useCount != 1) {
      try {
        // wait releases this monitor, so the thread doing the reconnect can continue; this caller
        // then returns and its own loop rechecks connected.
        wait(500);
      } catch (InterruptedException ie) {
        throw new InterruptedIOException();
      }
      return;
    }

    // Loops until a handshake succeeds; a rejected handshake waits 30 seconds and an exception
    // waits 60 seconds before the next attempt.
    while (!connected) {
      try {
        String localHostname = InetAddress.getLocalHost().getHostName();
        // Stops the whole application and gives up when the CurrentHostName property matches
        // neither this host's short nor canonical name, so only the host named there keeps the
        // session.
        String activePrimary = RimPublicProperties.getInstance().getProperty("CurrentHostName", localHostname);
        if (!activePrimary.equalsIgnoreCase(localHostname)
            && !activePrimary.equalsIgnoreCase(InetAddress.getLocalHost().getCanonicalHostName())) {
          IPProxyServiceApplication.getApplication().stop();
          return;
        }

        StatisticsLogger.setStatusVariable("LastConnectionAttempt", new Date().toString());
        // Tears down the previous socket and streams before opening a new one; output is closed
        // first, and closing it flushes its buffer.
        if (socket != null) {
          output.close();
          input.close();
          socket.close();
          socket = null;
          input = null;
          output = null;
          connected = false;
        }
        socket = new Socket(host, port);
        // The timeout bounds each read during the handshake, so a silent server makes the attempt
        // fail instead of blocking it.
        socket.setSoTimeout((int) timeout);

        input = new DataInputStream(new BufferedInputStream(socket
            .getInputStream()));
        output = new DataOutputStream(new BufferedOutputStream(socket
            .getOutputStream()));

        boolean authenticated = performHandshake(input, output);

        if (authenticated) {
          // Back to blocking reads once authenticated, so quiet periods on the session are not
          // treated as failures.
          socket.setSoTimeout(0);
          inputStream = inputStream == null ? new ConnectionInputStream(
              this) : inputStream;
          outputStream = outputStream == null ? new ConnectionOutputStream(
              this) : outputStream;

          connected = true;
          StatisticsLogger.increment("SRPConnectionSuccesses");

          String status = setStatus(identity, true);

          StatisticsLogger.setStatusVariable("Is Connected", status);

          DeviceStorage.resetDeviceCoverages();
        } else {
          StatisticsLogger.increment("SRPConnectionFailures");

          String status = setStatus(identity, false);

          StatisticsLogger.setStatusVariable("Is Connected", status);

          // Drops the rejected socket and leaves connected false, so the while loop tries again
          // after the 30-second sleep.
          socket.close();
          socket = null;
          Thread.sleep(1000 * 30);

          StringBuffer buffer = new StringBuffer();
          buffer.append("Trying to connect to ").append(host).append(':')
              .append(port);

          Log.logMessage(
              4,
              buffer.toString());
        }
      } catch (java.lang.Throwable t1) {
        // Reached by any exception in the attempt, such as a refused connection, a handshake error
        // or an interrupt during the 30-second sleep.
        try {
          StatisticsLogger.increment("SRPConnectionFailures");

          String status = setStatus(identity, false);

          StatisticsLogger.setStatusVariable("Is Connected", status);

          Thread.sleep(1000 * 60);

          StringBuffer buffer = new StringBuffer();

          buffer.append("Trying to connect to ").append(host).append(':')
              .append(port);

          Log.logMessage(
              4,
              buffer.toString());

        } catch (InterruptedException e) {
          // An interrupt during the 60-second back-off ends reconnect with InterruptedIOException
          // instead of looping again.
          throw new InterruptedIOException();
        }
      }
    }
  }

  /**
   * Marks closing before the teardown, so a reader that fails on the closed socket throws
   * InterruptedIOException instead of reconnecting; the adapter streams are kept.
   */
  public synchronized void disconnect() throws IOException {
    closing = true;
    if (connected) {
      output.close();
      input.close();
      socket.close();
      socket = null;
      input = null;
      output = null;
      connected = false;
    }
  }

  public void flush() throws IOException {
    while (true) {
      try {
        // While disconnected it falls through to reconnectInUse and tries again, but a failed
        // flush is reported rather than retried.
        if (connected) {
          output.flush();
          break;
        }
      } catch (java.lang.Throwable t) {
        connected = false;
        Log.logException(1, t);
        // The buffered bytes are gone with the old stream, so the failure is reported.
        throw new IOException(t);
      }
      reconnectInUse();
    }
  }

  public InputStream getInputStream() throws IOException {
    return inputStream;
  }

  public OutputStream getOutputStream() throws IOException {
    return outputStream;
  }

  public boolean isConnected() {
    return connected;
  }

  /**
   * Callers of reconnect from outside must call this first and endUse afterwards; otherwise
   * useCount stays 0 and reconnect only waits 500 ms and returns.
   */
  public synchronized void beginUse() {
    ++useCount;
  }

  /**
   * Unlike the other operations, it stops without error if the reconnect throws, so the mark may
   * not be set.
   */
  public void mark(int readlimit) {
    while (true) {
      try {
        input.mark(readlimit);
        break;
      } catch (java.lang.Throwable t) {
        connected = false;
        Log.logException(1, t);
      }
      try {
        reconnectInUse();
      } catch (IOException e) {
        break;
      }
    }
  }

  /**
   * Answers false instead of throwing when a reconnect fails.
   */
  public boolean markSupported() {
    while (true) {
      try {
        return input.markSupported();
      } catch (java.lang.Throwable t) {
        connected = false;
        Log.logException(1, t);
      }
      try {
        reconnectInUse();
      } catch (IOException e) {
        return false;
      }
    }
  }

  /**
   * End of stream is turned into EOFException so it reaches the catch and leads to a reconnect;
   * this method never returns -1.
   */
  public int read() throws IOException {
    while (true) {
      try {
        if (connected) {
          int result = input.read();
          if (result == -1) {
            throw new java.io.EOFException();
          } else {
            return result;
          }
        }
      } catch (java.lang.Throwable t) {
        if (closing) {
          throw new InterruptedIOException();
        }
        connected = false;
        Log.logException(1, t);
        try {
          // Waits a minute before reconnecting; an interrupt only cuts the wait short.
          Thread.sleep(1000 * 60);
        } catch (InterruptedException ie) {
        }
      }
      reconnectInUse();
    }
  }

  /**
   * Same scheme as read(): end of stream or an error means a one-minute wait and a reconnect,
   * unless closing is set.
   */
  public int read(byte[] bytes) throws IOException {
    while (true) {
      try {
        if (connected) {
          int result = input.read(bytes, 0, bytes.length);
          if (result == -1) {
            throw new java.io.EOFException();
          } else {
            return result;
          }
        }
      } catch (java.lang.Throwable t) {
        if (closing) {
          throw new InterruptedIOException();
        }
        connected = false;
        Log.logException(1, t);
        try {
          Thread.sleep(1000 * 60);
        } catch (InterruptedException ie) {
        }
      }
      reconnectInUse();
    }
  }

  /**
   * Same scheme as read(): end of stream or an error means a one-minute wait and a reconnect,
   * unless closing is set.
   */
  public int read(byte[] b, int off, int len) throws IOException {
    while (true) {
      try {
        if (connected) {
          int result = input.read(b, off, len);
          if (result == -1) {
            throw new java.io.EOFException();
          } else {
            return result;
          }
        }
      } catch (java.lang.Throwable t) {
        if (closing) {
          throw new InterruptedIOException();
        }
        connected = false;
        Log.logException(1, t);
        try {
          Thread.sleep(1000 * 60);
        } catch (InterruptedException ie) {
        }
      }
      reconnectInUse();
    }
  }

  /**
   * Failures here are not logged, unlike in mark and read; the loop reconnects and tries the reset
   * again.
   */
  public void reset() throws IOException {
    while (true) {
      try {
        if (connected) {
          input.reset();
          break;
        }
      } catch (java.lang.Throwable t) {
        connected = false;
      }
      reconnectInUse();
    }
  }

  public void setTimeout(long milliseconds) {
    timeout = milliseconds;
  }

  public long skip(long n) throws IOException {
    while (true) {
      try {
        if (connected) {
          return input.skip(n);
        }
      } catch (java.lang.Throwable t) {
        connected = false;
      }
      reconnectInUse();
    }
  }

  public synchronized void endUse() {
    --useCount;
  }

  /**
   * Reconnects inside beginUse and endUse, so a lone caller counts as the one use.
   */
  private void reconnectInUse() throws IOException {
    // The finally keeps useCount balanced even when reconnect throws, for example
    // InterruptedIOException.
    beginUse();
    try {
      reconnect();
    } finally {
      endUse();
    }
  }

  /**
   * A failed write is retried in full on the new connection once the reconnect succeeds.
   */
  public void write(byte[] bytes) throws IOException {
    while (true) {
      try {
        if (connected) {
          output.write(bytes);
          break;
        }
      } catch (java.lang.Throwable t) {
        connected = false;
      }
      reconnectInUse();
    }
  }

  public void write(byte[] buffer, int offset, int length) throws IOException {
    while (true) {
      try {
        if (connected) {
          output.write(buffer, offset, length);
          break;
        }
      } catch (java.lang.Throwable t) {
        connected = false;
      }
      reconnectInUse();
    }
  }

  public void write(int b) throws IOException {
    while (true) {
      try {
        if (connected) {
          output.write(b);
          break;
        }
      } catch (java.lang.Throwable t) {
        connected = false;
      }
      reconnectInUse();
    }
  }
}
