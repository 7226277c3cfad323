/*
 * Protocol connection that holds an HttpRequest, which is null until setRequest is called, and
 * connects through the base class's doConnect with true.
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.IOException;

import net.rim.web.retrieval.protocol.HttpRequest;

public class HttpProtocolConnection extends BaseProtocolConnection
{
  private HttpRequest request;

  public void setRequest(HttpRequest request)
  {
    this.request = request;
  }

  public HttpRequest getRequest()
  {
    return this.request;
  }

  public void connect()
    throws IOException
  {
    doConnect(true);
  }
}
