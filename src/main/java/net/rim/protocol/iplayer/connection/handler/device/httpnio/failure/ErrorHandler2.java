/*
 * Maps a failure thrown while serving a device HTTP request to a handler that logs it and rewrites
 * the response into an error reply. The static map holds one shared handler instance per exception
 * class. handle looks the failure up there and delegates to that handler's handleError, and the
 * handlers and filters build their replies through sendError. Failures with no handler are
 * access-logged and get a generic 500, except IPLayerException types, which are left for the
 * caller.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.failure;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import net.rim.protocol.iplayer.response.SecurIdAuthRequired;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.transport.TransportTimeoutException;
import net.rim.transport.ConnectionFailure;
import net.rim.http.HttpStatusException;
import net.rim.http.LastStateException;
import net.rim.http.PresenceCodes;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Serves as a base for classes whose job it is to handle HTTP connection
 * errors. This abstract class keeps a map of exception types to their
 * appropriate concrete handler types.
 */
public abstract class ErrorHandler2 {
    /**
     * Keyed by exact exception class and filled once when the class initialises. It is shared by
     * all callers, and each value is a handler instance with no fields of its own.
     */
    static Map handlers = new HashMap();

    static {
        handlers.put(UnknownHostException.class, new UnknownHostHandler());
        handlers.put(ConnectException.class, new ConnectionRefusedHandler());
        handlers.put(NoRouteToHostException.class, new UnknownHostHandler2());
        handlers.put(TransportTimeoutException.class, new TimeoutHandler());
        handlers.put(PresenceCodes.class, new RedirectLoopHandler());
        handlers.put(ConnectionFailure.class, new IoErrorHandler());
        handlers.put(LastStateException.class, new BadRequestHandler());
        handlers.put(HttpStatusException.class, new TooLargeHandler());
        handlers.put(SecurIdAuthRequired.class, new ForbiddenHandler());
    }

    public static boolean handle(HttpConnectionHandler connection, Throwable error, HttpRequest request,
            HttpResponse response) {
        HttpNioChannel channel = (HttpNioChannel) connection;
        // The lookup uses getClass, so a subclass of a registered exception finds no handler and
        // falls through to the generic path below.
        ErrorHandler2 handler = (ErrorHandler2) handlers.get(error.getClass());
        if (handler != null) {
            try {
                // An IOException from the handler, such as a failed access-log write, replaces
                // whatever the handler wrote with a 500 reply, because sendError resets the
                // response first.
                handler.handleError(connection, error, request, response);
            } catch (IOException ioe) {
                ErrorHandler2.sendError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"), 500);
            }
            // true tells the caller that a reply has been written into response.
            return true;
        }
        // log errors that have no handler
        try {
            // A failure to write the access log is ignored here so that the error reply below is
            // still produced.
            AccessLoggerFactory.getInstance().logAccess(channel.getConnectionDescription(), request.getMethod(),
                    request.getURL(), -1, System.currentTimeMillis()
                            - channel.getStartTime(), -1, null, channel.getProxyHostname());
        } catch (IOException io) {}
        // IPLayerException and its subclasses return false with the response untouched, leaving
        // the reply to the caller.
        if (error instanceof IPLayerException) {
            return false;
        }
        ErrorHandler2.sendError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"), 500);
        return true;
    }

    abstract void handleError(HttpConnectionHandler connection, Throwable error, HttpRequest request,
            HttpResponse response) throws IOException;

    /**
     * Replaces the whole response with a plain-text error. The body is the message bytes in the
     * platform default charset, and Content-Length equals their count, so the message "Bad host"
     * gives length 8.
     */
    public static void sendError(HttpResponse response, String message, int status) {
        // Clearing state first drops any headers and content already set, so callers that add
        // headers must do it after this call.
        response.resetState();
        response.setVersion("HTTP/1.0");
        response.setStatus(status);
        response.setContentType("text/plain");
        if (message != null) {
            byte[] errorContent = message.getBytes();
            response.setContentLength(errorContent.length);
            // Transfer-Encoding is removed so the fixed Content-Length alone frames the body.
            response.removeHeader("Transfer-Encoding");
            response.setContent(errorContent);
        } else {
            // A null message yields an empty body with length 0.
            response.setContentLength(0);
            response.removeHeader("Transfer-Encoding");
            response.setContent(null);
        }
    }

}
