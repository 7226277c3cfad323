package net.rim.http;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.transport2.TransportException;

/**
 * This class implements a proxy handler which issues a CONNECT request
 * to the proxy when enabled, and otherwise passes traffic through.
 */
public class ProxyHandler2 implements ResponseHandler, Handler2 {
    // our helper port colon separator
    private static char hostPortSeparator = ':';

    // our runtime state
    ProxyConnection connection;
    /**
     * False until enableProxy() is called. onError() sets it back to false, so after one failure
     * later traffic passes through.
     */
    boolean proxyEnabled;

    // our next stage
    ResponseHandler next;

    /**
     * Constructs a proxy handler for the given connection.
     * 
     * @param connection owner object
     */
    public ProxyHandler2(ProxyConnection connection) {
        this.connection = connection;
        this.proxyEnabled = false;
    }

    /**
     * enables proxy support
     */
    public void enableProxy() {
        this.proxyEnabled = true;
    }

    /**
     * Sets the next stage
     * 
     * @param next the next stage
     */
    public void setNext(ResponseHandler next) {
        this.next = next;
    }

    /**
     * Request interceptor method 1
     * 
     * Checks whether to send a CONNECT Request and then sets up the request to
     * send a CONNECT request if proxy is being used, otherwise pass through 
     * 
     * @param request the request object to intercept
     * @exception IOException thown if there is an error during intercepting
     * @exception KeyManagementException thown if there is an error during intercepting
     * @exception NoSuchAlgorithmException thown if there is an error during intercepting
     * @exception TransportException thown if there is an error during intercepting
     */
    @Override
    public void onRequest(HttpRequest2 request) throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException {
        // When enabled, the request is rewritten into a CONNECT request here and is not handed to
        // the next stage.
        if (this.proxyEnabled) {
            //set method to 'CONNECT'
            request.setVersion(HttpMethod2.CONNECT);

            //create a host:port pair in the request uri
            URL url = connection.getTargetUrl();
            String host = url.getHost();
            int port = HttpClient2.getPort(url);
            // The request URI becomes host:port; for example, target host example.com with port
            // 443 gives "example.com:443".
            String uri = host + hostPortSeparator + port;
            request.setRequestUri(uri);

            // pass the authentication information
            request.setHeader("Proxy-Authorization", connection.getConnectionKey());
        } else {
            // pass through
            next.onRequest(request);
        }
    }

    /**
     * Response interceptor method 2. When the proxy is enabled, the response
     * is completed by a task, which first waits for the body of a basic
     * response. Otherwise the response is passed to the next stage.
     *
     * @param response the newly received response
     * @exception IOException if an error occurs during interception
     * @exception KeyManagementException if a problem occurs during ssl configuration
     * @exception NoSuchAlgorithmException if a problem occurs due to unknown ssl algorithm
     * @exception TransportException if the transport layer fails
     */
    @Override
    public void onResponse(final HttpResponse2 response) throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException {
        if (this.proxyEnabled) {
            Task task = new ResponseCompletion(this, response);

            // attach to the buffer to receive data
            if (response instanceof BasicResponse) {
                // A BasicResponse gets its body attached together with the task. Any other
                // response has its task performed at once.
                connection.attachBody((BasicResponse) response, task, this);
            } else {
                task.perform();
            }
        } else {
            // pass through
            next.onResponse(response);
        }
    }

    /**
     * The handler is disabled before forwarding, so the next stage sees the error while this
     * handler is already in pass-through mode.
     */
    @Override
    public void onError(Throwable throwable) {
        // disable
        this.proxyEnabled = false;

        // pass through
        next.onError(throwable);
    }
}
