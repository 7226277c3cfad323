/*
 * Implements HeaderCreator; each create() call returns a newly built ProxyUrlHeader, so no
 * instance is reused.
 */
package net.rim.protocol.im.service.header;

final class ProxyUrlHeaderFactory
    implements HeaderCreator
{
    /**
     * Default constructor
     */
    ProxyUrlHeaderFactory()
    {
        // Do nothing.
    }

    @Override
    public ExtensionHeader create()
    {
        return new ProxyUrlHeader();
    }
}
