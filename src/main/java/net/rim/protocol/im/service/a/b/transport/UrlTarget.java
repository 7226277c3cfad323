package net.rim.protocol.im.service.a.b.transport;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.msp30.connection.UrlEndpoint;

/**
 * This class is used to represent a target for a SOAP client.
 */
public class UrlTarget
{
  /** The URL */
  private final UrlEndpoint url;

  /** The binding layer handling the request */
  private final BindingLayer handler;


  /**
   * Creates a new UrlTarget instance.
   *
   * @param url The URL
   * @param handler The binding layer handling the request
   */
  public UrlTarget(final UrlEndpoint url,
                   BindingLayer handler)
  {
    // Built only by ChannelHandler, after the URL lookup succeeded.
    this.url     = url;
    this.handler = handler;
  }


  /**
   * Getter for the URL
   *
   * @return The URL
   */
  public UrlEndpoint getUrl()
  {
    return url;
  }


  /**
   * Getter for the handler.
   *
   * @return The handler
   */
  public BindingLayer getHandler()
  {
    return handler;
  }
}
