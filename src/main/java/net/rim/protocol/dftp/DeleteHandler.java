/*
 * Deletes the file or directory named by the request URI, using the session that
 * FileRequestHandler supplies.
 */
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
        // Only a definite FALSE answers 404. Any other existence result still attempts the delete
        // and lets its Result decide the response.
        if (file.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Target file not found");
            return;
        }
        // sendFailure sends the error response for a failed or unsupported delete. A true result
        // is taken as success, after which a bare 200 status is sent.
        if (request.sendFailure(file.delete(), "Failed to delete the file",
                "DELETE operation is not supported by network provider")) {
            request.sendStatus(HttpURLConnection.HTTP_OK);
        }
    }
}
