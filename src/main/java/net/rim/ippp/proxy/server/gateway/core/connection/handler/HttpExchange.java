/*
 * Extends the connection handler lifecycle with access to the HTTP request and response of the
 * exchange.
 */
package net.rim.ippp.proxy.server.gateway.core.connection.handler;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public interface HttpExchange extends ConnectionHandler
{
   HttpRequest getRequest();

   HttpResponse getResponse();
}
