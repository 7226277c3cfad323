package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkResource;

/**
 * Fills SIZE property for a NetworkFile representing a regular file or a directory.
 */
final class SizeHandler implements PropertyHandler {
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile, net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(NetworkFile file, ResponseEntry entry) {
        // Stays -1 unless the usage type is FILE or DIRECTORY, so any other type leaves SIZE
        // unset.
        long size = -1;
        if (file.getUsageType() == NetworkResource.UsageType.FILE) {
            size = file.fileSize();
        } else if (file.getUsageType() == NetworkResource.UsageType.DIRECTORY) {
            // false asks for the non-recursive size; DirectorySizeHandler passes true for
            // RECURSIVE_SIZE.
            size = file.directorySize(false);
        }
        // Zero counts as absent too, so an empty file or directory never gets SIZE.
        if (size > 0) {
            entry.setSize(size);
        }
    }
}
