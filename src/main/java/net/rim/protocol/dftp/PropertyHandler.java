package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Fills a property for a NetworkFile.
 */
interface PropertyHandler {
    /**
     * Fills a specific property into a ResponseEntry.
     * 
     * @param file
     *            source object
     * @param entry
     *            target object
     */
    void fillProperties(NetworkFile file, ResponseEntry entry);
}
