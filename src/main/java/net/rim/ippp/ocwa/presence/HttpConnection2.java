package net.rim.ippp.ocwa.presence;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.transport.socket.SocketConnection2;
import net.rim.ippp.transport.socket.SocketListener;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * This class manages a single HTTP persistent connection.  It opens the
 * connection when the object is constructed and writes requests to it.
 */
public final class HttpConnection2 implements SocketListener 
{
  private ResponseListener handler;
  private boolean connected = false;
  private SocketConnection2 socket;
  /**
   * A constructor that establishes an HTTP connection.
   * @param host The host to connect to.
   * @param port The port to connect to.
   * @param https passed on to the socket connection
   * @param handler The listener for response packets returned by the server.
   * @throws IOException If the connection cannot be opened.
   */
  public HttpConnection2(String host, int port, boolean https, ResponseListener handler) 
  throws IOException
  {
    this.handler = handler;
    connected = https;

    socket = new SocketConnection2(new InetSocketAddress(host, port), 
      new HttpResponseDecoder(), this, https);
      
    // The constructor blocks until the socket connects, or throws.
    waitForConnect();
  }
  
  /**
   * The TCP/IP connection is asynchronous, so we need to wait for the
   * connection to be established on a separate thread.
   */
  private void waitForConnect() throws IOException
  {
    // Polls up to 100 times at 200 ms, so it gives up after about 20 seconds.
    int count = 0;
    while (count < 100 && socket.isConnected() == false)
    {
      try {
        Thread.sleep(200);
      }
      catch (InterruptedException ie)
      {
      }
      count++;
    }

    if (socket.isConnected() == false)
    {
      // The socket is shut down before throwing so the failed attempt is not left open.
      socket.disconnect();
      throw new IOException("Cannot connect to server");
    }
  }
  
  /**
   * Method for writing the request to the server.
   * @param aoBytes The packet to write.
   */
  private void writeBytes(byte[] aoBytes) throws IOException
  {
    // Writes fail at once, without queueing, when the socket is down.
    if (socket != null && socket.isConnected())
      socket.write(ByteBuffer.wrap(aoBytes));
    else
      throw new IOException("Connection not open");
  }
  
  /**
   * This method sends an HTTP request to the server.
   * @param method The HTTP method.
   * @param host The value of the Host header.
   * @param path The path to the resource on the server.
   * @param userData The header fields to add to the request.
   */
  public final synchronized void sendRequest(String method, String host, 
    String path, Map userData) throws IOException
  {
    // Request line: method "get" and path "/x" give "GET /x HTTP/1.1".
    StringBuilder packet = new StringBuilder
      (method.toUpperCase()).append(' ');
    packet.append(path).append(" HTTP/1.1\r\n");
    packet.append("Host: ").append(host);
    // keep-alive lets later requests reuse this connection.
    packet.append("\r\nConnection: keep-alive\r\n");
    
    if (userData != null && userData.size() > 0)
    {
      Set userSet = null;
      
      userSet = userData.entrySet();
      
      for (Iterator i = userSet.iterator(); i.hasNext(); )
      {
        Map.Entry entry = (Map.Entry) i.next();
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
      
        // Keys and values must be Strings without CR or LF, or the header block breaks.
        packet.append(key).append(": ").append(value).append("\r\n");
      }
    }
    // The blank line ends the headers; no body is ever sent.
    packet.append("\r\n");
    
    writeBytes(packet.toString().getBytes("UTF-8"));
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.transport.socket.SocketListener#packetArrived(
   * net.rim.ippp.transport.socket.SocketConnection2, java.lang.Object)
   */
  public void packetArrived(SocketConnection2 aoConnection, Object aoPacket) 
  {
    // Packets come from HttpResponseDecoder, so each one is an HttpResponse.
    handler.onResponse((HttpResponse)aoPacket);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.transport.socket.SocketListener#packetSent(
   * net.rim.ippp.transport.socket.SocketConnection2, java.nio.ByteBuffer)
   */
  public void packetSent(SocketConnection2 aoConnection, ByteBuffer aoBuffer) 
  {
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.transport.socket.SocketListener#socketConnected(
   * net.rim.ippp.transport.socket.SocketConnection2)
   */
  public void socketConnected(SocketConnection2 aoConnection) 
  {
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.transport.socket.SocketListener#socketDisconnected(
   * net.rim.ippp.transport.socket.SocketConnection2)
   */
  public void socketDisconnected(SocketConnection2 aoConnection) 
  {
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.transport.socket.SocketListener#socketException(
   * net.rim.ippp.transport.socket.SocketConnection2, java.lang.Exception)
   */
  public void socketException(SocketConnection2 aoConnection, Exception aoExe) 
  {
    LogUtil.logException(4, aoExe);
    // A null response tells the listener the socket failed.
    handler.onResponse(null);
  }
  
  public void reconnect() throws Exception
  {
    // Restarts the same socket. connected is set only if start does not throw.
    socket.start();
    connected = true;
  }
  
  public boolean isConnected()
  {
    return connected;
  }
  
  public void disconnect()
  {
    socket.disconnect();
  }
}
