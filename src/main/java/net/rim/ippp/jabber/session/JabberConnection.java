/*
 * Wraps a non-blocking NioConnection as the stream transport for a Jabber session. The constructor
 * opens the socket with an XmlFrameDecoder and polls until it is connected. Outgoing bytes are
 * logged by a TrafficLogger and then written. Each packet the connection delivers is logged and
 * turned into a session event, which runs on the calling thread. The closing flag is set by
 * write(..., true) or disconnect(). It makes the next sent packet close the socket and keeps later
 * socket errors from logging the user out.
 */
package net.rim.ippp.jabber.session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import net.rim.ippp.server.core.common.transport.connection.NioConnection;
import net.rim.ippp.server.core.common.transport.connection.SessionListener;
import net.rim.ippp.proxy.errors.ServerException;

/**
 * Class to handle the Transport layer for the Jabber connection. Implements StreamConnection
 * interface.
 */
public class JabberConnection implements StreamConnection, SessionListener {

  private NioConnection connector;
  private JabberSession owner;
  private boolean closing = false;
  private TrafficLogger trafficLogger ;

  public JabberConnection(String host, int port, JabberSession session) {
    owner = session;
    trafficLogger = new TrafficLogger(owner);
    try {
      connector = new NioConnection(new InetSocketAddress(host, port),new XmlFrameDecoder(), this, false);
      awaitConnected();
    } catch (IOException e) {
      // A failed connect is only logged and the object is still built. Later write() calls then
      // throw "Connection not open", because the connector is either null or not connected.
      owner.logForSession(1, e.toString());
    }
  }

  public void messageCallback(byte[] message) {
    if (message != null && message.length > 0) {
      trafficLogger.logIncoming(message);
      // The event runs on the connection's callback thread before this method returns.
      Runnable event = owner.createEvent(message);
      event.run();
    }
  }

  public void write(byte[] message, boolean close) throws IOException {
    // The flag is stored before the empty check, so write(empty, true) sets it without sending
    // anything. The socket then closes only after some later packet is sent.
    closing = close;
    if (message != null && message.length > 0) {
    if (connector == null || !connector.isConnected()) {
      throw new IOException("Connection not open");
    }
    trafficLogger.logOutgoing(message);
    connector.write( ByteBuffer.wrap( message ));
    }
  }

  /**
   * Waits until the connection is open, so that write() can be called.
   * 
   * @throws IOException
   */
  private void awaitConnected() throws IOException {
    // 100 tries of 200 ms each gives about 20 seconds of waiting. An interrupted sleep is ignored
    // but still counts as one try.
    final int retries = 100;
    int i = 0;
    while (i < retries && !connector.isConnected()) { // sleep the thread until the
      // connection is opened
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
      }
      i++;
    }
    if (!connector.isConnected()) {
      connector.close(); // close the socket if still open
      throw new IOException("Cannot connect to server");
    }
  }

  public void write(byte[] message) throws IOException {
    write(message, false);
  }

  public void writeTo(String jid, byte[] message) throws IOException {
    write(message,false);
  }

  public void writeTo(String jid, byte[] message, boolean close) throws IOException {
    write(message, close);
  }
  
  public void connect() throws Exception {
    connector.connect();
  }

  public void packetArrived(NioConnection to, Object packet) {
    messageCallback((byte[]) packet);
    
  }

  public void packetSent(NioConnection to, ByteBuffer packet) {
    if (closing) {
      disconnect();
    }
  }

  public void disconnect() {
    closing = true;
    connector.close();
  }
  /**
   * Called when the connection reports a socket error.
   */
  public void socketException(NioConnection to, Exception e) {
    // Errors while closing are expected and ignored. Otherwise the user is logged out and event
    // 303 is raised.
    if (!closing) {
      owner.logForSession(2, "Jabber socket exception: " + e.toString());
      try {
        owner.logout("");
        owner.getEventHandler().notifyEvent(303, "");
      } catch (ServerException e1) {
        owner.logForSession(2, "JabberConnector.socketException() error logging out user: " + e1.toString());
      }
    }
  }

  /**
   * Called when a connection closed.
   */
  public void socketDisconnected(NioConnection to) {
  }

  /**
   * Called when a connection established.
   */
  public void socketConnected(NioConnection to) {
  }
}
