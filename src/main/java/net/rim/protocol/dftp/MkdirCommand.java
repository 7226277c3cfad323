package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;

/**
 * Default request handler for DFTP <i>MKDIR</i> operations.
 * <p>
 * <i>MKDIR</i> command provides support for creating directory named by
 * provided URI. Operation fails if specified user has insufficient privileges
 * to create target directory.
 * </p>
 */
class MkdirCommand extends FileRequestHandler {
    /**
     * Implements behavior for MKDIR request using provided request as command
     * dispatch point and session as main resource factory.
     */
    @Override
    protected void handleSession(final DftpRequest request,
            final NetworkSession session) throws IOException, FileException,
            UnauthorizedAccessException {
        final NetworkFile targetDirectory = session.openNetworkFile(request
                .getRequestUri());
        // Checks run in order: existing target, missing parent, then the mkdir itself. An existing
        // target is answered with 404, the same code as a missing parent.
        if (targetDirectory.exists() == Result.TRUE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND,
                    "Directory already exists");
        } else if (targetDirectory.parentExist() == Result.FALSE) {
            // Only an explicit FALSE from parentExist stops here. Any other value leaves the
            // decision to mkdir.
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND,
                    "Parent directory does not exist");
        } else {
            // The mkdir result maps to a status: TRUE gives 200, FALSE 404, UNAUTHORIZED 403, and
            // any other value 501.
            if (request.sendFailure(targetDirectory.mkdir(), "Failed to create the directory",
                    "MKDIR operation is not supported by network provider")) {
                request.sendStatus(HttpURLConnection.HTTP_OK);
            }
        }
    }
}
