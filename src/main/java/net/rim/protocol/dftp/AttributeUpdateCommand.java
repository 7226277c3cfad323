package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;

/**
 * Default request handler for DFTP <i>UPDATE</i> operations.
 * <p>
 * <i>UPDATE</i> command provides support for changing single or multiple
 * metadata associated with file or directory specified by requested URI. The
 * request body is an XML document whose <i>attrib</i> element may carry
 * <i>canRead</i>, <i>canWrite</i> or <i>isHidden</i> attributes with boolean
 * values, and whose <i>size</i> element may carry a new size. Updates are
 * applied in document order and processing stops at the first update that
 * produces a response.
 * </p>
 */
public class AttributeUpdateCommand extends FileRequestHandler {
    /**
     * Implements behavior for UPDATE request using provided request as command
     * dispatch point and session as main resource factory.
     */
    @Override
    protected void handleSession(final DftpRequest request,
            final NetworkSession session) throws IOException, FileException,
            UnauthorizedAccessException {
        final NetworkFile file = session.openNetworkFile(request.getRequestUri());
        // Only an explicit FALSE answers 404. Other Result values proceed to parsing.
        if (file.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND,
                    "Target file not found");
        } else {
            final PropertyXmlHandler handler = new PropertyXmlHandler(this);
            // parseRequestBody may send its own error response, which is why isResponded is
            // checked first.
            parseRequestBody(request, handler);
            if (request.isResponded()) {
                // Error during decoding
            } else if (handler.getException() != null) {
                // A parse error rejects the whole request, so no update is applied, not even those
                // parsed before the error.
                request.sendError(HttpURLConnection.HTTP_BAD_REQUEST,
                        "Failed to parse request: "
                                + describeError(": ", handler.getException()));
            } else {
                final List updates = handler.getEntries();
                // Updates run in document order. Once one sends a response, the rest are skipped,
                // and the earlier updates stay applied.
                for (final Iterator iter = updates.iterator(); iter.hasNext();) {
                    final EntryAttribute attribute = (EntryAttribute) iter.next();
                    attribute.apply(file, request);
                    if (request.isResponded()) {
                        // response was already set
                        return;
                    }
                }

                // Also reached when the body held no updates, so an empty document succeeds
                // without changing anything.
                request.sendStatus(HttpURLConnection.HTTP_OK);
            }
        }
    }
}
