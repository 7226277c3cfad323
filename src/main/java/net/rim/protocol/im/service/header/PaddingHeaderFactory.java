/*
 * Implements HeaderCreator; each create() call builds and returns a new TimeToLiveHeader, never
 * reusing one.
 */
package net.rim.protocol.im.service.header;

final class PaddingHeaderFactory
    implements HeaderCreator
{
    /**
     * Default constructor
     */
    PaddingHeaderFactory()
    {
        // Do nothing.
    }

    @Override
    public ExtensionHeader create()
    {
        return new TimeToLiveHeader();
    }
}
