package net.rim.http;

/**
 * A server context includes some useful information about a server. Every new connection
 * requests a handler.
 */
public interface ServerContext {
    /**
     * Gets a request handler for a connection.
     *
     * @return the request handler
     */
    public RequestHandler getHandler();
}
