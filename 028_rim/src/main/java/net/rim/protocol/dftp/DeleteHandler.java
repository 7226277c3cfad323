package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;

/**
 * Default request handler for DFTP <i>DELETE</i> operations: deletes the file or directory named
 * by the request URI.
 */
class DeleteHandler extends FileRequestHandler {
    @Override
    protected void handleSession(final DftpRequest request, final NetworkSession session)
            throws IOException, FileException, UnauthorizedAccessException {
        final NetworkFile file = session.openNetworkFile(request.getRequestUri());
        if (file.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Target file not found");
            return;
        }
        // Same status mapping as MKDIR.
        final Result deleted = file.delete();
        if (deleted == Result.TRUE) {
            request.sendStatus(HttpURLConnection.HTTP_OK);
        } else if (deleted == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Failed to delete the file");
        } else if (deleted == Result.UNAUTHORIZED) {
            request.sendError(HttpURLConnection.HTTP_FORBIDDEN, "Insufficient access rights");
        } else {
            request.sendError(HttpURLConnection.HTTP_NOT_IMPLEMENTED,
                    "DELETE operation is not supported by network provider");
        }
    }
}
