/*
 * Pairs the outbound HTTP connector with the inbound notification binder so HttpTransport can read
 * both back as a ConnectionContext. getConnector returns the connector and getDecoder the binder.
 * getEncoder always throws UnsupportedOperationException, so callers must not ask this context for
 * an acceptor.
 */
package net.rim.protocol.im.service.a.b.transport;

import net.rim.protocol.im.service.msp30.connection.Binder;
import net.rim.protocol.im.service.msp30.connection.ConnectionContext;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.Acceptor;
import net.rim.protocol.im.service.http.outbound.HttpConnector;
import net.rim.protocol.im.service.http.inbound.NotificationBinder;

final class ServiceBinding implements ConnectionContext
{
  /**
   * The HTTP transport.
   */
  final HttpConnector transport;

  /**
   * The notification protocol
   */
  final NotificationBinder protocol;

  ServiceBinding(final HttpConnector transport,
                 final NotificationBinder protocol)
  {
    this.transport = transport;
    this.protocol  = protocol;
  }


  @Override
  public Connector2 getConnector()
  {
    return transport;
  }


  @Override
  public Binder getDecoder()
  {
    return protocol;
  }


  @Override
  public Acceptor getEncoder()
  {
    throw new UnsupportedOperationException();
  }
}
