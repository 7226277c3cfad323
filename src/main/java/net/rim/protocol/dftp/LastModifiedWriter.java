/*
 * Writes the lastModified element of a response entry when the file reports a positive
 * modification time.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Implementation of {@link PropertyHandler} for lastModified property.
 */
final class LastModifiedWriter implements PropertyHandler {
    /**
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile,
     *      net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(final NetworkFile file,
            final ResponseEntry entry) {
        // A zero or negative time leaves the element out; lastModified() is queried twice.
        if (file.lastModified() > 0) {
            entry.setLastModified(file.lastModified());
        }
    }
}
