/*
 * Moves or copies one network file within a session; the source path comes from a request header
 * and the target from the request URI. The checks run in order: the header is present, the source
 * exists, and the target is free or may be removed. Each failed check sends one error and returns.
 * Overwriting deletes the target before the move or copy is tried. The result of that operation is
 * passed to sendFailure, and OK is sent only when sendFailure returns true.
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
 * Default request handler for DFTP <i>MOVE</i> operations: the file named by the Original-filename
 * header is moved to the request URI, or copied when Original-delete is false. An existing
 * destination is replaced only when Destination-overwrite is true.
 */
class MoveHandler extends FileRequestHandler {
    @Override
    protected void handleSession(final DftpRequest request, final NetworkSession session)
            throws IOException, FileException, UnauthorizedAccessException {
        final String original = request.getRequestHeader(DftpConstants.HEADER_ORIGINAL_FILENAME);
        if (original == null) {
            request.sendError(HttpURLConnection.HTTP_BAD_REQUEST, "Original file not specified");
            return;
        }
        final NetworkFile source = session.openNetworkFile(original);
        final NetworkFile target = session.openNetworkFile(request.getRequestUri());
        if (source.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Original file not found");
            return;
        }
        // Only a definite TRUE counts as an existing target. Overwrite defaults to false, so the
        // client must ask for it explicitly.
        if (target.exists() == Result.TRUE) {
            if (!request.getBooleanHeader(DftpConstants.HEADER_DESTINATION_OVERWRITE, DftpConstants.FLAG_FALSE)) {
                request.sendError(HttpURLConnection.HTTP_FORBIDDEN, "Destination already exists");
                return;
            }
            // Any result other than TRUE stops the request before the source is touched.
            if (target.delete() != Result.TRUE) {
                request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Failed to overwrite destination");
                return;
            }
        }
        // Original-delete defaults to true, so without the header the source is renamed, which is
        // a move. False copies it and keeps the source.
        final Result moved = request.getBooleanHeader(DftpConstants.HEADER_ORIGINAL_DELETE, DftpConstants.FLAG_TRUE)
                ? source.renameTo(target) : source.copyTo(target);
        // The two messages cover a failed operation and one the provider does not support.
        if (request.sendFailure(moved, "Failed to move the file", "MOVE operation is not supported by network provider")) {
            request.sendStatus(HttpURLConnection.HTTP_OK);
        }
    }
}
