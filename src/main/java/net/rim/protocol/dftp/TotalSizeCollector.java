/*
 * Fills the totalSize property of a response entry from the file. A total of zero or less is not
 * set at all, so the entry carries no totalSize rather than 0.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Implementation of {@link PropertyHandler} for totalSize property.
 */
final class TotalSizeCollector implements PropertyHandler {
    /**
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile,
     *      net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(final NetworkFile file, final ResponseEntry entry) {
        final long totalSize = file.totalSize();
        if (totalSize > 0) {
            entry.setTotalSize(totalSize);
        }
    }
}
