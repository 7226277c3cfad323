package net.rim.protocol.iplayer.connection.handler;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Allows for the creation of HttpRequest and HttpResponse objects and their
 * association with the connection handler instance.
 */
public interface HttpConnectionHandler extends ConnectionHandler {
    /**
     * Create a new HTTP request object for which this connection handler will be
     * used.
     * @return New HttpRequest to use for this connection
     */
    HttpRequest createHttpRequest();

    /**
     * Create a new HTTP response object.
     * @return  New HttpResponse object
     */
    HttpResponse createHttpResponse();
}
