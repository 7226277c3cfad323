/*
 * Answers a SecurID authentication demand with a 403 plain-text reply whose body is the
 * exception's message, after access-logging the request. It builds the response itself instead of
 * calling sendError, and it adds Expires and Cache-Control headers.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.failure;

import java.io.IOException;

import net.rim.protocol.iplayer.response.SecurIdAuthRequired;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class ForbiddenHandler extends ErrorHandler2 {
    @Override
    void handleError(HttpConnectionHandler connection, Throwable error, HttpRequest request, HttpResponse response)
            throws IOException {
        HttpNioChannel channel = (HttpNioChannel) connection;
        AccessLoggerFactory.getInstance().logAccess(channel.getConnectionDescription(), request.getMethod(),
                request.getURL(), -1, System.currentTimeMillis()
                        - channel.getStartTime(), -1, null, channel.getProxyHostname());
        // handle registers this handler only for SecurIdAuthRequired, so on that path the cast
        // matches.
        SecurIdAuthRequired encapExc = (SecurIdAuthRequired) error;
        // The response is not reset here, so headers and Transfer-Encoding already on it stay
        // alongside the ones set below.
        response.setVersion("HTTP/1.0");
        response.setStatus(403);
        response.setHeader(new HttpHeader("Expires", "0"));
        response.setHeader(new HttpHeader("Cache-Control", "no-cache"));
        response.setHeader(new HttpHeader("Cache-Control", "must-revalidate"));
        response.setContentType("text/plain");

        // A null message gives an empty body with Content-Length 0. Otherwise the length is the
        // message's default-charset byte count.
        String message = encapExc.getMessage();
        if (message != null) {
            byte[] errorContent = message.getBytes();
            response.setContentLength(errorContent.length);
            response.setContent(errorContent);
        } else {
            response.setContentLength(0);
            response.setContent(null);
        }
    }
}
