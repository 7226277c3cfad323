/*
 * Uploads the request body to the file named by the request URI inside the given session,
 * replacing any existing file. It answers HTTP 404 for a directory target, a missing parent, or a
 * failed delete, create or write-permission check. Otherwise it copies the body and answers HTTP
 * 200.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.NetworkUtil;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;

/**
 * Content uploader.
 */
class PutHandler extends FileRequestHandler {
    private static final int BUFFER_SIZE = 16 * 1024;

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.FileRequestHandler#handleSession(net.rim.protocol.dftp.DftpRequest, net.rim.protocol.file.NetworkSession)
     */
    @Override
    protected void handleSession(DftpRequest request, NetworkSession session) throws IOException, FileException, UnauthorizedAccessException {
        final NetworkFile file = session.openNetworkFile(request.getRequestUri());
        if (NetworkUtil.isContainer(file)) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Target file is a directory");
            return;
        }
        // Only an explicit FALSE stops here; any other Result lets the upload continue.
        if (file.parentExist() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Parent directory does not exist");
            return;
        }
        // An existing file is deleted before createNewFile so the upload replaces it; a failed
        // delete ends the request.
        if (file.exists() == Result.TRUE) {
            if (file.delete() == Result.FALSE) {
                request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Failed to overwrite file");
                return;
            }
        }
        if (file.createNewFile() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Failed to create target file");
            return;
        }
        if (file.canWrite() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "No 'write' access rights");
            return;
        }
        InputStream inputStream = request.openRequestContent();
        OutputStream os = file.openOuputStream();
        // Copies in 16 KB chunks until read returns -1. The output stream is closed even if
        // reading or writing throws, and the 200 status is sent only after a complete copy.
        try {
            byte readBuffer[] = new byte[BUFFER_SIZE];
            int numRead;
            while ((numRead = inputStream.read(readBuffer)) != -1) {
                os.write(readBuffer, 0, numRead);
            }
            os.flush();
        } finally {
            os.close();
        }
        request.sendStatus(HttpURLConnection.HTTP_OK);
    }
}
