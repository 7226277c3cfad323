/*
 * Implements commons-httpclient's secure socket factory by passing every createSocket overload to
 * the socket factory of TrustAllSslContexts.getSslContext(), fetched anew on each call. Sockets
 * are returned as that factory creates them, with no parameters or listeners added here, and any
 * failure is rethrown unchanged.
 */
package net.rim.transport.ssl;

import java.net.InetAddress;
import java.net.Socket;

import net.rim.utility.transport.security.ssl.TrustAllSslContexts;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * A socket factory that wraps the JSSE socket factory as our secure socket
 * fetcher. Because it uses the TrustAll SSL context, this is not a secure
 * connection.
 */
public class TrustAllSocketFactory implements SecureProtocolSocketFactory {

  public TrustAllSocketFactory() {
    super();
  }

  public Socket createSocket(Socket arg0, String arg1, int arg2, boolean arg3) {
    try {
      // Layers SSL over the existing socket arg0 for host arg1 and port arg2; arg3 decides whether
      // closing the SSL socket also closes arg0.
      return TrustAllSslContexts.getSslContext().getSocketFactory().createSocket(
          arg0, arg1, arg2, arg3);
    } catch (Throwable exnindex) {
      throw rethrow(exnindex);
    }
  }

  public Socket createSocket(String host, int port, InetAddress localAddress,
      int localPort) {
    try {
      return TrustAllSslContexts.getSslContext().getSocketFactory().createSocket(
          host, port, localAddress, localPort);
    } catch (Throwable exnindex) {
      throw rethrow(exnindex);
      
    }
  }

  /**
   * Creates an SSL socket with the TrustAll SSL context, ignoring the given
   * params. This class uses the TrustAll SSL context, which is not a secure
   * connection.
   */
  public Socket createSocket(String host, int port, InetAddress localAddress,
      int localPort, HttpConnectionParams params) {
    return this.createSocket(host, port, localAddress, localPort);
  }

  public Socket createSocket(String host, int port) {
    try {
      return TrustAllSslContexts.getSslContext().getSocketFactory().createSocket(
          host, port);
    } catch (Throwable exnindex) {
      throw rethrow(exnindex);
      
    }
  }

  // Rethrows any throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException where this is called, so checked exceptions such as
    // IOException pass through undeclared.
    throw (T) thrown;
  }
}
