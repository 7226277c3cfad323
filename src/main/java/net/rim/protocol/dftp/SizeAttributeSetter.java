/*
 * Copies a file's used size into a response entry for a property listing.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Sets the size attribute for file properties.
 */
final class SizeAttributeSetter implements PropertyHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillProperties(final NetworkFile file, ResponseEntry entry) {
        long usedSize = file.usedSize();
        // A zero or negative size is not written to the entry.
        if (usedSize > 0) {
            entry.setUsedSize(usedSize);
        }
    }
}
