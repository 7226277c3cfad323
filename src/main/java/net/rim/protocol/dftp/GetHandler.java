/*
 * Answers a GET for one network file. The request URI is opened through the session and checked in
 * turn for absence, for being a container and for lack of read rights. Each failed check sends one
 * error and ends the request. Only a readable plain file reaches sendTranscodedContent, together
 * with a MIME type looked up from its file extension.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.NetworkUtil;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;
import net.rim.utility.mime.LookupMode;
import net.rim.utility.mime.MimeTypes;

/**
 * Default request handler for DFTP <i>GET</i> operations: sends the content of the file named by
 * the request URI, typed by its extension, transcoded on request.
 */
class GetHandler extends FileRequestHandler {
    @Override
    protected void handleSession(final DftpRequest request, final NetworkSession session)
            throws IOException, FileException, UnauthorizedAccessException {
        final NetworkFile file = session.openNetworkFile(request.getRequestUri());
        // Only a definite FALSE counts as missing, and any other Result goes on to the next
        // checks. Directories also get 404, not 403.
        if (file.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Requested file not found");
        } else if (NetworkUtil.isContainer(file)) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Requested URI is a directory");
        } else if (file.canRead() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_FORBIDDEN, "No 'read' access rights");
        } else {
            final String mimeType = MimeTypes.lookupMimeType(file.getPath().getExtension(),
                    LookupMode.FILE_EXTENSION);
            sendTranscodedContent(new NetworkFileContent(mimeType, file), request);
        }
    }
}
