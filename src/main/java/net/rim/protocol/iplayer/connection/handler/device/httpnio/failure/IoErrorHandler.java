/*
 * Reports a ConnectionFailure to the device as a 400 plain-text reply carrying the failure's own
 * message. Before that it access-logs the request, passing -6 where the other handlers pass -1
 * before the elapsed time. Through an HTTP proxy, the proxy address goes only to the warning log;
 * otherwise the client message also ends with the server's host:port.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.failure;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.transport.ConnectionFailure;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class IoErrorHandler extends ErrorHandler2 {
    @Override
    void handleError(HttpConnectionHandler connection, Throwable error, HttpRequest request, HttpResponse response)
            throws IOException {
        // The map routes only ConnectionFailure here, so the cast matches when the call comes
        // through handle.
        ConnectionFailure io = (ConnectionFailure) error;
        HttpNioChannel channel = (HttpNioChannel) connection;
        AccessLoggerFactory.getInstance().logAccess(channel.getConnectionDescription(), request.getMethod(),
                request.getURL(), -6, System.currentTimeMillis()
                        - channel.getStartTime(), -1, null, channel.getProxyHostname());
        if (channel.isHttpProxy()) {
            HttpLog.log(LogService.LEVEL_WARN,
                    LogHelper.getResource("INVALID_HTTP_PROXY") + ": " + io.getMessage() + " "
                            + channel.getServerConnection().getHostAddress() + ":"
                            + channel.getServerConnection().getPortNumber());
            // If the failure has no message, this sends an empty body. The branch below would
            // instead start its text with "null" through string concatenation.
            ErrorHandler2.sendError(response, io.getMessage(), 400);
        } else {
            ErrorHandler2.sendError(response, io.getMessage() + " "
                    + channel.getServerConnection().getHostAddress() + ":"
                    + channel.getServerConnection().getPortNumber(), 400);
        }
    }
}
