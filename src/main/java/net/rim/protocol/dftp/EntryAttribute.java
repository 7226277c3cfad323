package net.rim.protocol.dftp;

import java.io.IOException;

import net.rim.protocol.file.NetworkFile;

/**
 * Interface defining update operation that is being performed on file or
 * directory. This call back interface is used by {@link PropertyXmlHandler} to
 * update target entry without actually knowing its type. The method is invoked
 * for every read file attribute.
 */
interface EntryAttribute {
    /**
     * Updates target file according to provided attribute value.
     * 
     * @param file
     *            the file to be updated
     * @param request
     *            the associated DFTP request
     * @throws IOException
     *             if I/O exception occurs during the operation
     */
    void apply(final NetworkFile file, final DftpRequest request)
            throws IOException;
}
