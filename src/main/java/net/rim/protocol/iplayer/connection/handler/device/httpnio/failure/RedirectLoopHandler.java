/*
 * Turns the failure that handle maps from PresenceCodes into a 400 plain-text reply using the
 * NUM_OF_HOST_REDIRECTIONS text. The request is access-logged first, with -7 before the elapsed
 * time. For an HTTP proxy the proxy host and port go only to the warning log and the reply holds
 * just that text; otherwise the reply appends the server's host:port.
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

public class RedirectLoopHandler extends ErrorHandler2 {
    @Override
    void handleError(HttpConnectionHandler connection, Throwable error, HttpRequest request, HttpResponse response)
            throws IOException {
        HttpNioChannel channel = (HttpNioChannel) connection;
        // The elapsed time is the current time minus the channel's start time, in milliseconds.
        AccessLoggerFactory.getInstance().logAccess(channel.getConnectionDescription(), request.getMethod(),
                request.getURL(), -7, System.currentTimeMillis()
                        - channel.getStartTime(), -1, null, channel.getProxyHostname());
        if (channel.isHttpProxy()) {
            HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": "
                    + LogHelper.getResource("NUM_OF_HOST_REDIRECTIONS") + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber());
            ErrorHandler2.sendError(response, LogHelper.getResource("NUM_OF_HOST_REDIRECTIONS"), 400);
        } else {
            // Body example: the NUM_OF_HOST_REDIRECTIONS text, a space, then host:port of the
            // server connection.
            ErrorHandler2.sendError(response, LogHelper.getResource("NUM_OF_HOST_REDIRECTIONS") + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber(), 400);
        }
    }
}
