/*
 * Answers a STAT for the path in the request URI. A definite FALSE from exists sends 404; any
 * other Result goes on. One ResponseEntry is then built for the caller's principal, the requested
 * property filter and the file. It is serialised to XML without wrapping and sent through
 * sendEncodedContent.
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
 * Default request handler for DFTP <i>STAT</i> operations: answers the single entry of the file
 * or directory named by the request URI, with the properties of the Stat-filter header.
 */
class StatHandler extends FileRequestHandler {
    @Override
    protected void handleSession(final DftpRequest request, final NetworkSession session)
            throws IOException, FileException, UnauthorizedAccessException {
        final NetworkFile file = session.openNetworkFile(request.getRequestUri());
        if (file.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND, "Requested URI not found");
            return;
        }
        // Without the Stat-filter header the full default property set is used.
        final String statFilter = request.getHeader(DftpConstants.HEADER_STAT_FILTER,
                DftpConstants.DEFAULT_PROPERTIES_FULL);
        sendEncodedContent(new ResponseEntry(principalName(request), statFilter, file).toXmlString(), request);
    }
}
