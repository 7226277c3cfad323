/*
 * Answers an HttpStatusException with a 413 plain-text reply. When the exception carries a code,
 * the reply also gets an x-rim-max-content-length header holding it. The request is access-logged
 * first. For an HTTP proxy the detail goes to the warning log; otherwise the client text is
 * HTTP_STATUS_413 plus the server's host:port.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.failure;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.http.HttpStatusException;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class TooLargeHandler extends ErrorHandler2 {
    @Override
    void handleError(HttpConnectionHandler connection, Throwable error, HttpRequest request, HttpResponse response)
            throws IOException {
        HttpNioChannel channel = (HttpNioChannel) connection;
        AccessLoggerFactory.getInstance().logAccess(channel.getConnectionDescription(), request.getMethod(),
                request.getURL(), -1, System.currentTimeMillis()
                        - channel.getStartTime(), -1, null, channel.getProxyHostname());
        if (channel.isHttpProxy()) {
            HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": "
                    + LogHelper.getResource("HTTP_STATUS_413") + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber());
            ErrorHandler2.sendError(response, LogHelper.getResource("UNKNOWN_HOST"), 413);
        } else {
            ErrorHandler2.sendError(response, LogHelper.getResource("HTTP_STATUS_413") + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber(), 413);
        }
        // The header is added only after sendError, because sendError resets the response and
        // would clear a header set earlier.
        try {
            // Through handle this cast holds. The catch covers any other caller that passes a
            // different Throwable, which then gets the 413 reply without the header.
            HttpStatusException hse = (HttpStatusException) error;
            Integer i = hse.getCode();
            // A null code leaves the header out; a code of 512 gives the header value "512".
            if (i != null) {
                response.setHeader(new HttpHeader("x-rim-max-content-length", i.toString()));
            }
        } catch (ClassCastException cce) {}
    }
}
