/*
 * Routes each DFTP request by its method string to one handler from a fixed table. The table is
 * built once in the private constructor of the single shared instance. Unknown methods get HTTP
 * 501, and a handler that returns without responding becomes an IOException.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base handler which dispatches an incoming request to one of the specific handling classes.
 */
public class MethodDispatcher implements RequestHandler {
    private final Map handlers;
    private static final MethodDispatcher INSTANCE = new MethodDispatcher();

    /**
     * Gets singleton instance.
     * 
     * @return MethodDispatcher
     */
    public static MethodDispatcher getInstance() {
        return INSTANCE;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.RequestHandler#handle(net.rim.protocol.dftp.DftpRequest)
     */
    @Override
    public void handle(DftpRequest request) throws IOException {
        // Lookup is by exact string, so the match is case-sensitive: "get" finds no handler.
        RequestHandler handler = (RequestHandler) handlers.get(request.getRequestMethod());
        if (handler != null) {
            handler.handle(request);
            // Every handler must send a response; returning silently is treated as a server fault.
            if (!request.isResponded()) {
                throw new IOException("Internal server error: response was not generated");
            }
        } else {
            request.sendError(HttpURLConnection.HTTP_NOT_IMPLEMENTED, "Method not supported - " + request.getRequestMethod());
        }
    }

    private MethodDispatcher() {
        // Handlers are created once and reused for every request that names their method.
        handlers = new HashMap();
        handlers.put("DELETE", new DeleteHandler());
        handlers.put("GET", new GetHandler());
        handlers.put("LIST", new ListCommand());
        handlers.put("MKDIR", new MkdirCommand());
        handlers.put("PUT", new PutHandler());
        handlers.put("STAT", new StatHandler());
        handlers.put("UPDATE", new AttributeUpdateCommand());
        handlers.put("MOVE", new MoveHandler());
    }
}
