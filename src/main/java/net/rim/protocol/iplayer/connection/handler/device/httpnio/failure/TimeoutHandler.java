/*
 * Converts a TransportTimeoutException into a 400 plain-text reply after access-logging the
 * request with -4 before the elapsed time. With an HTTP proxy, the warning log records the timeout
 * and the proxy address while the client gets only the INVALID_HTTP_PROXY text. Without one, the
 * client gets the CONNECTION_TIMED_OUT text plus the server's host:port.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.failure;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class TimeoutHandler extends ErrorHandler2 {
    @Override
    void handleError(HttpConnectionHandler connection, Throwable error, HttpRequest request, HttpResponse response)
            throws IOException {
        HttpNioChannel channel = (HttpNioChannel) connection;
        AccessLoggerFactory.getInstance().logAccess(channel.getConnectionDescription(), request.getMethod(),
                request.getURL(), -4, System.currentTimeMillis()
                        - channel.getStartTime(), -1, null, channel.getProxyHostname());
        if (channel.isHttpProxy()) {
            // The warning log carries the timeout detail that the client reply in this branch
            // leaves out.
            HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": "
                    + LogHelper.getResource("CONNECTION_TIMED_OUT") + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber());
            ErrorHandler2.sendError(response, LogHelper.getResource("INVALID_HTTP_PROXY"), 400);
        } else {
            // The host and port come from the channel's server connection, so they name the server
            // that timed out.
            ErrorHandler2.sendError(response, LogHelper.getResource("CONNECTION_TIMED_OUT") + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber(), 400);
        }
    }
}
