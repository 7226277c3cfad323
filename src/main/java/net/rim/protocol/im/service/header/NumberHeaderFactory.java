/*
 * Implements HeaderCreator; each create() call builds and returns a new FlagHeader, never a shared
 * instance.
 */
package net.rim.protocol.im.service.header;

final class NumberHeaderFactory
    implements HeaderCreator
{
    /**
     * Default constructor
     */
    NumberHeaderFactory()
    {
        // Do nothing.
    }

    @Override
    public ExtensionHeader create()
    {
        return new FlagHeader();
    }
}
