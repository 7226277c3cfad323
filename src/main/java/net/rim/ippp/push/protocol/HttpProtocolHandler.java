/*
 * Adds factories for new HTTP request and response objects to the protocol handler contract.
 */
package net.rim.ippp.push.protocol;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public abstract interface HttpProtocolHandler extends ProtocolHandler
{
  public abstract HttpRequest newRequest();
  
  public abstract HttpResponse newResponse();
}
