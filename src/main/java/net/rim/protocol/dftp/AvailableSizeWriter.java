/*
 * Writes the availableSize element of a response entry from the available space the file reports.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Implementation of {@link PropertyHandler} for availableSize property.
 */
final class AvailableSizeWriter implements PropertyHandler {
    /**
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile,
     *      net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(final NetworkFile file,
            final ResponseEntry entry) {
        final long availableSize = file.availableSize();
        // A zero or negative value leaves the element out, so an entry never reports 0 available
        // bytes.
        if (availableSize > 0) {
            entry.setAvailableSize(availableSize);
        }
    }
}
