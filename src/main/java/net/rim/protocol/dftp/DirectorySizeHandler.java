/*
 * Asks the file for its recursive directory size and records it on the response entry; a result of
 * zero or below leaves the entry untouched.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Fills RECURSIVE_SIZE property for a NetworkFile.
 */
final class DirectorySizeHandler implements PropertyHandler {
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile, net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(NetworkFile file, ResponseEntry entry) {
        long totalSize = file.directorySize(true);
        if (totalSize > 0) {
            entry.setRecursiveSize(totalSize);
        }
    }
}
