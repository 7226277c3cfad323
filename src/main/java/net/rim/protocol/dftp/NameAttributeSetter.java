/*
 * Copies a file's path name into a response entry for a property listing.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Sets the name attribute for file properties.
 */
final class NameAttributeSetter implements PropertyHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillProperties(final NetworkFile file, ResponseEntry entry) {
        String name = file.getPath().getName();
        // A null or empty name is replaced by the file's absolute path.
        if (name == null || name.length() == 0) {
            name = file.getPath().getAbsolutePath();
        }
        entry.setName(name);
    }
}
