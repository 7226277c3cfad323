package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.file.FileService;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Base network file (client) request handler.
 */
abstract class FileRequestHandler extends AbstractTranscodingHandler {
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.RequestHandler#handle(net.rim.protocol.dftp.DftpRequest)
     */
    @Override
    public final void handle(DftpRequest request) throws IOException {
        AuthContext authContext = null;
        try {
            // Authorization errors map to 403 and authentication errors to 401, both here and
            // around the session below.
            authContext = new AuthContext(request);
        } catch (UnauthorizedAccessException ax) {
            request.sendError(HttpURLConnection.HTTP_FORBIDDEN, ax.getMessage());
            return;
        } catch (FileException ax) {
            request.sendError(HttpURLConnection.HTTP_UNAUTHORIZED, ax.getMessage());
            return;
        }
        FileService fileService;
        try {
            // The service is looked up on every request. If it is unavailable the client only sees
            // 500, and the cause goes to the log.
            fileService = (FileService) IPProxyServiceApplication.getServiceBroker().acquireService("File");
        } catch (Exception sx2) {
            // Only the message is logged, falling back to toString when the exception has none.
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                String errMsg = sx2.getMessage() != null ? sx2.getMessage() : sx2.toString();
                SharedLogger.log(LogService.LEVEL_DEBUG, "Failed DFTP request: " + errMsg);
            }
            request.sendError(HttpURLConnection.HTTP_INTERNAL_ERROR, "File service is disabled");
            return;
        }
        NetworkSession session = null;
        try {
            // The stored context is dropped only when authorization is required. Otherwise an
            // existing context for the principal stays in place.
            if (authContext.isAuthRequired()) {
                // drop any authentication context kept for this principal before creating a new session
                fileService.destroyAuthContext(request.getPrincipal());
            }
            session = fileService.createSession(authContext);
            // An IOException from the handler is not caught here. It propagates after the finally
            // block closes the session.
            handleSession(request, session);
        } catch (UnauthorizedAccessException ax) {
            request.sendError(HttpURLConnection.HTTP_FORBIDDEN, ax.getMessage());
        } catch (FileException ax) {
            request.sendError(HttpURLConnection.HTTP_UNAUTHORIZED, ax.getMessage());
        } finally {
            // session stays null if createSession throws, so only a session that was actually
            // created is closed.
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Performs the actual operation with a file in context of a specific file session.
     * 
     * @param request to be processed
     * @param session operation context
     * @throws IOException in case of protocol level problems
     * @throws FileException in case of authentication related error
     * @throws UnauthorizedAccessException in case of authorization failure
     */
    protected abstract void handleSession(DftpRequest request, NetworkSession session) throws IOException, FileException, UnauthorizedAccessException;
}
