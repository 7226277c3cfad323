package net.rim.http;

import java.net.URL;

import net.rim.auth.AuthProvider;

/**
 * A request sender passes requests to its connection and returns the
 * response collected by its response handler.
 */
public class HttpRequestSender {
    // our connection state owner
    private final ProxyConnection connection;
    // our response handler
    private final ResponseHandler2 responseHandler;

    /**
     * Constructs a request sender
     * 
     * @param connection              the connection to use for this request
     * @param responseHandler         the response handler to which request
     *                                execution completion is posted
     */
    HttpRequestSender(ProxyConnection connection, ResponseHandler2 responseHandler) {
        // The sender keeps no proxy or isolation state of its own; the setters below write
        // straight through to this connection.
        this.connection = connection;
        this.responseHandler = responseHandler;
    }

    /**
     * Sets the proxy address
     * 
     * @param proxyUrl the proxy
     */
    public void setProxyUrl(URL proxyUrl) {
        // Stored on the connection, so the proxy stays in effect for every later send until it is
        // set again.
        connection.setProxyUrl(proxyUrl);
    }

    /**
     * Sets the proxy authentication configuration
     * 
     * @param proxyConfig the proxy authentication configuration
     */
    public void setProxyConfig(AuthProvider proxyConfig) {
        connection.setProxyConfig(proxyConfig);
    }

    /**
     * Enforce request isolation for this request.
     * 
     * @param forceNew true if a new network connection should be forced for this
     *                 request
     */
    public void setForceNew(boolean forceNew) {
        // Like the proxy settings, this stays set on the connection for later sends until it is
        // changed.
        connection.setForceNew(forceNew);
    }

    /**
     * Submits a request with no method, headers or body for execution.
     * 
     * @return the http response
     * @throws RequestException if execution fails
     */
    public HttpResponse2 send() throws RequestException {
        // Every part is passed as null, and the response handler receives those nulls as they are.
        return send(null, null, null, null);
    }

    /**
     * Submits a request for execution.
     * 
     * @param method the method
     * @return the http response
     * @throws RequestException if execution fails
     */
    public HttpResponse2 send(HttpMethod2 method) throws RequestException {
        // Headers, body and request URI are all passed as null.
        return send(method, null, null, null);
    }

    /**
     * Submits a request for execution.
     * 
     * @param method  the method
     * @param headers the request headers
     * @param body    the request body
     * @return the http response
     * @throws RequestException if execution fails
     */
    public HttpResponse2 send(HttpMethod2 method, HttpHeaders headers, byte[] body) throws RequestException {
        // The request URI is passed as null here, unlike in the four-argument form.
        return send(method, null, headers, body);
    }

    /**
     * Submits a request for execution.
     * 
     * @param method      the method
     * @param requestUri  the request uri
     * @param headers     the request headers
     * @param body        the request body
     * @return the http response
     * @throws RequestException if execution fails
     */
    public HttpResponse2 send(HttpMethod2 method, String requestUri, HttpHeaders headers, byte[] body) throws RequestException {
        // set up to receive the response
        responseHandler.set(method, requestUri, headers, body);

        // send the request
        connection.send();

        // return the response
        return responseHandler.awaitResponse();
    }
}
