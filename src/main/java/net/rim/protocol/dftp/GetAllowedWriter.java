/*
 * Sets the getAllowed flag of an entry to true only for an existing, readable regular file whose
 * size fits the send limit for the MIME type of its extension.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkResource;
import net.rim.utility.mime.LookupMode;
import net.rim.utility.mime.MimeTypes;

/**
 * Implementation of {@link PropertyHandler} for getAllowed property.
 */
final class GetAllowedWriter implements PropertyHandler {
    /**
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile,
     *      net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(final NetworkFile file,
            final ResponseEntry entry) {
        boolean ok = true;
        // Only an explicit Result.FALSE rejects here and in the checks below; any other Result
        // value lets the checks continue.
        if (file.exists() == Result.FALSE) {
            ok = false;
        } else if (file.getUsageType() != NetworkResource.UsageType.FILE) {
            ok = false;
        } else if (file.canRead() == Result.FALSE) {
            ok = false;
        } else {
            final String MIMEType = MimeTypes.lookupMimeType(
                    file.getPath().getExtension(), LookupMode.FILE_EXTENSION);
            // The limit is multiplied by 1024 and has no zero guard, so a limit of 0 rejects every
            // non-empty file; with a limit of 100, a 102401-byte file is rejected.
            if (file.fileSize() > MimeTypes.getSendLimit(MIMEType, false) * 1024) {
                ok = false;
            }
        }

        entry.setGetAllowed(ok);
    }
}
