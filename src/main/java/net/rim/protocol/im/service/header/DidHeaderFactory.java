/*
 * Implements HeaderCreator; each create() call returns a separate new DidHeader instance.
 */
package net.rim.protocol.im.service.header;

final class DidHeaderFactory
    implements HeaderCreator
{
    DidHeaderFactory()
    {
        // Do nothing
    }

    @Override
    public ExtensionHeader create()
    {
        return new DidHeader();
    }
}
