/*
 * Outcome callbacks of a Connector, implemented by SSLClientSocket to start its channel or report
 * the error.
 */
package net.rim.utility.transport.ssl.handlers;

import java.nio.channels.SocketChannel;

public interface ConnectorListener
{
  void connectionEstablished(Connector pConnector, SocketChannel socketChannel);
  
  void connectionFailed(Connector pConnector, Exception pException);
}
