/*
 * Builds the handler chain for each connection the server accepts. Every accepted socket is
 * wrapped first in an HttpServerConnection that uses the configured buffer size, and then in a
 * server SSL engine that uses the listener SSL settings from ConnectionOptions. The SSL engine is
 * the handler returned to the transport.
 */
package net.rim.http;

import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

import net.rim.transport.Connector2;
import net.rim.transport.IoHandler2;
import net.rim.transport.SocketConnection2;
import net.rim.transport2.TransportException;
import net.rim.ssl.ServerSslEngine;
import net.rim.ssl.SslConfig;

class ConnectionFactory implements Connector2 {

  private ServerContext server;
  private ConnectionOptions options;

  ConnectionFactory(ServerContext server) {
    this(server, null);
  }

  ConnectionFactory(ServerContext server, ConnectionOptions options) {
    this.server = server;
    // A null options argument is replaced by a default ConnectionOptions, so create never has to
    // check it for null.
    this.options = options == null ? new ConnectionOptions() : options;
  }

  /**
   * Create the SSL handler chain for an accepted connection.
   *
   * @param socket the accepted connection
   */
  @Override
  public IoHandler2 create(SocketConnection2 socket) throws TransportException {

    InetAddress address = socket.getInetAddress();
    int port = socket.getRemotePort();

    SslConfig sslConfig = options.getListener();
    int size = options.getBufferSize();

    HttpServerConnection request = new HttpServerConnection(server, socket, size);

    // InetAddress.getHostName may perform a reverse name lookup, which can block this call.
    String hostName = address.getHostName();

    try {
      return new ServerSslEngine(hostName, port, request, sslConfig);
    } catch (NoSuchAlgorithmException ex) {
      throw new TransportException(ex);
    } catch (KeyManagementException ex) {
      throw new TransportException(ex);
    } catch (SSLException ex) {
      throw new TransportException(ex);
    }
  }

}
