/*
 * Supplies HttpClient with SSL sockets built from the SSLContext that SSLHelper returns, and turns
 * on host-name checking on each socket before handing it back. Every createSocket variant calls
 * getSSLContext, asks that context's socket factory for a socket, then passes the socket through
 * verifyHost. SSLHelper failures are rethrown as IOException so they fit the interface's throws
 * clauses.
 */
package net.rim.utility.transport.ssl.httpclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import net.rim.security.ssl.SSLHelper;
import net.rim.security.ssl.SSLHelperException;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

// Creates SSL sockets for HttpClient using the SSLContext supplied by SSLHelper.
public class HttpClientSSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
  //Track down the SSLContext
  private SSLContext getSSLContext()
    throws IOException
  {
    try
    {
      return SSLHelper.getInstance().getSSLContext();
    }
    catch (SSLHelperException e)
    {
      // Only the message is carried over; the SSLHelperException is not attached as the cause.
      throw new IOException(e.getMessage());
    }
  }  

  // The handshake checks the server certificate against the host name.
  private static Socket verifyHost(Socket socket)
  {
    // The cast relies on the context's socket factory returning SSLSocket instances.
    SSLSocket sslSocket = (SSLSocket) socket;
    SSLParameters sslParams = sslSocket.getSSLParameters();
    // "HTTPS" makes the handshake match the server certificate's names against the host passed to
    // createSocket. The parameters are a copy, so they must be set back on the next line.
    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
    sslSocket.setSSLParameters(sslParams);
    return socket;
  }

  //---------------------------------------------- interface
  /* (non-Javadoc)
   * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int)
   */
  public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort)
    throws IOException, UnknownHostException
  {
    return verifyHost(getSSLContext().getSocketFactory().createSocket(host, port, clientAddress, clientPort));
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.lang.String, int)
   */
  public Socket createSocket(String host, int port)
    throws IOException, UnknownHostException
  {
    return verifyHost(getSSLContext().getSocketFactory().createSocket(host, port));
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
   */
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException, UnknownHostException
  {
    // Layers SSL over an already connected socket. autoClose decides whether closing the SSL
    // socket also closes the underlying one.
    return verifyHost(getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose));
  }

}
