package net.rim.protocol.im.service.header;

/**
 * <code>HeaderCreator</code> is a simple factory interface for creating
 * extension headers.
 */
interface HeaderCreator {

    /**
     * Creates a new header instance.
     * 
     * @return an instance of a specialized extension header.
     */
    public ExtensionHeader create();
}
