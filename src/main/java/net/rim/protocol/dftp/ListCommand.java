/*
 * Serves a LIST request by checking that the requested URI exists, is a container and is readable,
 * then listing its children, sorting them by path and building one XML entry for each file or
 * directory. Each entry carries the properties named by the Stat-filter header, while other
 * container children contribute only a name. The finished document goes out through
 * sendEncodedContent, with an encoded capability header when the client asks for one.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.NetworkSession;
import net.rim.protocol.file.NetworkUtil;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;

/**
 * Default handler for DFTP <i>LIST</i> operations.
 * <p>
 * Provided request URI is interpreted as name of the directory whose contents
 * are listed. The response XML document contains an entry for each file and
 * directory found in it, filled with the properties selected by the
 * Stat-filter header.
 * </p>
 */
class ListCommand extends FileRequestHandler {
    /**
     * Comparator used for sorting the listed NetworkResource instances.
     */
    private static final Comparator NAME_COMPARATOR = new ResourcePathComparator();

    /**
     * Implements behavior for LIST request using provided request as command
     * dispatch point and session as main resource factory.
     */
    @Override
    protected void handleSession(final DftpRequest request,
            final NetworkSession session) throws IOException, FileException,
            UnauthorizedAccessException {
        final ListingXmlBuilder listing = new ListingXmlBuilder();
        final NetworkFile requestedFile = session.openNetworkFile(request.getRequestUri());
        // The checks run in a fixed order, so a missing directory answers 404 before either 403
        // check, and each failure returns right after sendError.
        if (requestedFile.exists() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_NOT_FOUND,
                    "Requested URI not found");
            return;
        }

        if (!NetworkUtil.isContainer(requestedFile)) {
            request.sendError(HttpURLConnection.HTTP_FORBIDDEN,
                    "Requested URI not a container");
            return;
        }

        if (requestedFile.canRead() == Result.FALSE) {
            request.sendError(HttpURLConnection.HTTP_FORBIDDEN,
                    "No 'read' access rights");
            return;
        }
        final String listFilter = request.getRequestHeader(DftpConstants.HEADER_LIST_FILTER);
        final String hiddenHeader = request.getRequestHeader(DftpConstants.HEADER_LIST_HIDDEN);
        // A missing List-hidden header includes hidden files; any present value other than a
        // case-insensitive "true" excludes them.
        final boolean includeHidden = hiddenHeader != null ? Boolean.parseBoolean(hiddenHeader) : true;
        // Without a Stat-filter header, each entry carries only its name.
        final String statFilter = request.getHeader(DftpConstants.HEADER_STAT_FILTER,
                DftpConstants.PROP_NAME);
        final List list = requestedFile.listFiles(listFilter, includeHidden);
        // Sorting happens in place on the list returned by listFiles.
        Collections.sort(list, NAME_COMPARATOR);
        for (final Iterator iter = list.iterator(); iter.hasNext();) {
            final NetworkResource resource = (NetworkResource) iter.next();
            final NetworkResource.UsageType usageType = resource.getUsageType();
            if (usageType == NetworkResource.UsageType.FILE
                    || usageType == NetworkResource.UsageType.DIRECTORY) {
                final NetworkFile networkFile;
                // A resource that is not already a NetworkFile is reopened through the session by
                // its path, so the property writers can query it.
                if (resource instanceof NetworkFile) {
                    networkFile = (NetworkFile) resource;
                } else {
                    networkFile = session.openNetworkFile(resource.getPath());
                }

                final String principalId = principalName(request);
                final ResponseEntry entry = new ResponseEntry(principalId,
                        statFilter, networkFile, false);
                listing.appendEntry(entry);
            } else {
                // Resources of any other usage type are listed only if they are containers, and
                // then only by name; the rest are dropped.
                if (NetworkUtil.isContainer(resource)) {
                    listing.addDirectory(resource.getPath().getName());
                }
            }
        }

        // The capability header is written only on request; the flag defaults to disabled.
        if (request.getBooleanHeader(DftpConstants.HEADER_LIST_CAPABILITY,
                DftpConstants.FLAG_DISABLED)) {
            final int capabilities = requestedFile.getNetworkCapabilities()
                    .encode();
            request.setResponseHeader(DftpConstants.HEADER_LIST_CAPABILITY,
                    Integer.toString(capabilities));
        }

        sendEncodedContent(listing.build(), request);
    }
}
