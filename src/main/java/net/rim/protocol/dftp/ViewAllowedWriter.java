/*
 * Sets the viewAllowed flag of an entry by deciding whether the file can be transcoded and
 * delivered for the device named in the entry. The file must exist, be a regular file and be
 * readable. A transcoder must then exist for the MIME type of its extension, and both the file
 * size and the transcoder's computed delay must fit the configured limits.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.content.transcoder.Transcoder;
import net.rim.protocol.file.content.transcoder.TranscoderFactory;
import net.rim.utility.mime.LookupMode;
import net.rim.utility.mime.MimeTypes;

/**
 * Implementation of {@link PropertyHandler} for viewAllowed property.
 */
final class ViewAllowedWriter implements PropertyHandler {
    /**
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile,
     *      net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(final NetworkFile file,
            final ResponseEntry entry) {
        entry.setViewAllowed(canView(entry.getDeviceId(), file));
    }

    private boolean canView(final String deviceId, final NetworkFile file) {
        if (file.exists() == Result.FALSE) {
            return false;
        } else if (file.getUsageType() != NetworkResource.UsageType.FILE) {
            return false;
        } else if (file.canRead() == Result.FALSE) {
            return false;
        }

        final String contentType = MimeTypes.lookupMimeType(file.getPath()
                .getExtension(), LookupMode.FILE_EXTENSION);
        final String accept = "*/*";
        // The device id selects the transcoder, and a wildcard accept value is passed.
        final Transcoder transcoder = TranscoderFactory.createForAccept(
                deviceId, contentType, accept);

        // 1. We should be able to find a transcoder
        if (transcoder == null) {
            return false;
        }

        // 2. Ensure we can download the content.
        final long contentSize = file.fileSize();
        final int maxSize = MimeTypes.getSendKBytesLimit(contentType,
                transcoder.isCacheable()) * 1024;
        // A limit of 0 or less disables this check; with a limit of 512 the cap is 524288 bytes,
        // so a 600000-byte file is rejected.
        if ((maxSize > 0) && (contentSize > maxSize)) {
            return false;
        }

        // 3. Ensure the transcoder's result stays within the send limit.
        final long delay = transcoder.computeDelay(contentType, accept,
                contentSize);
        final int receiveLimit = MimeTypes.getSendLimit(contentType, false) * 1024;
        // The result of computeDelay is compared against the non-cacheable send limit multiplied
        // by 1024, and the check is again skipped when that limit is 0 or less.
        if ((receiveLimit > 0) && (delay > receiveLimit)) {
            return false;
        }

        return true;
    }
}
