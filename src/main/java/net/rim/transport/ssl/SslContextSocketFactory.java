/*
 * Creates client SSL sockets for commons-httpclient from an SSLContext chosen per connection. Only
 * the createSocket overload taking HttpConnectionParams is supported; the others throw
 * UnsupportedOperationException. The context comes from an SslConnectionParams set as the params'
 * defaults, or else from the JVM default context. Each socket gets HTTPS endpoint identification
 * and registers this object as its handshake listener, which logs the resulting session.
 */
package net.rim.transport.ssl;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.transport.http.SslConnectionParams;


import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * A socket factory that wraps the JSSE socket factory as our secure socket
 * fetcher.
 */
public class SslContextSocketFactory extends SSLProtocolSocketFactory
    implements HandshakeCompletedListener {

  private static final String WITHOUT_SSL_CONTEXT =
      "SSL socket creation not supported without SSL context";

  public SslContextSocketFactory() {
    super();
  }

  @Override
  public Socket createSocket(Socket arg0, String arg1, int arg2, boolean arg3) {
    throw new UnsupportedOperationException(WITHOUT_SSL_CONTEXT);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localAddress,
      int localPort) {
    throw new UnsupportedOperationException(WITHOUT_SSL_CONTEXT);
  }

  /**
   * Creates an SSL socket with the SSL context taken from the connection
   * manager params, or with the platform's default SSL context if those params
   * were not provided.
   */
  @Override
  public Socket createSocket(String host, int port, InetAddress localAddress,
      int localPort, HttpConnectionParams params) {
    try {
      SSLContext sslContext;
      // params must be non-null, since getDefaults is called on it. An SslConnectionParams without
      // a context fails here instead of falling back to the default context.
      if (params.getDefaults() instanceof SslConnectionParams) {
        sslContext = ((SslConnectionParams) params.getDefaults()).getSSLContext();
        if (null == sslContext) {
          throw new UnsupportedOperationException(
              WITHOUT_SSL_CONTEXT + " - context not found in SslConnectionParams");
        }
      } else {
        sslContext = SSLContext.getDefault();
        SharedLogger.log(
            LogService.LEVEL_ALL,
            "SSL socket creation using default SSLContext - SslConnectionParams was not provided");
      }
      // The context's hash code in hex lets these log lines be matched with others for the same
      // context instance.
      SharedLogger.log(LogService.LEVEL_ALL, "SSL socket creation, SSLContext@"
          + Integer.toHexString(sslContext.hashCode()));

      SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port, localAddress,
          localPort);
      SSLParameters sslParams = socket.getSSLParameters();
      // Makes the handshake check the server certificate against host by HTTPS rules.
      // getSSLParameters returns a copy, so the change takes effect only once it is set back on
      // the socket.
      sslParams.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(sslParams);
      socket.addHandshakeCompletedListener(this);

      return socket;
    } catch (Throwable exnindex) {
      // Catches everything, including the UnsupportedOperationException above, and rethrows it
      // unchanged. This lets a checked IOException or NoSuchAlgorithmException escape even though
      // the method declares neither.
      throw rethrow(exnindex);
    }
  }

  @Override
  public Socket createSocket(String host, int port) {
    throw new UnsupportedOperationException(WITHOUT_SSL_CONTEXT);
  }

  public void handshakeCompleted(HandshakeCompletedEvent event) {
    SSLSession session = event.getSession();
    SSLSocket socket = event.getSocket();

    SharedLogger.log(LogService.LEVEL_ALL, "SSL handshake completed, SSLSessionContext@"
        + Integer.toHexString(session.getSessionContext().hashCode()) + ", LOCAL PORT = "
        + socket.getLocalPort() + ", SESSIONID = " + HexFormatter.toHex(session.getId())
        );

  }

  // Rethrows any throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so the unchecked cast compiles and the
    // original throwable propagates. Callers write throw rethrow(...) so the compiler sees that
    // the branch ends.
    throw (T) thrown;
  }
}
