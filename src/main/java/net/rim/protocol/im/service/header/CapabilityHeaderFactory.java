/*
 * Implements HeaderCreator; each create() call returns a new CapabilityHeader whose capability
 * flags start at zero.
 */
package net.rim.protocol.im.service.header;

final class CapabilityHeaderFactory
    implements HeaderCreator
{
    /**
     * Default constructor
     */
    CapabilityHeaderFactory()
    {
        // Do nothing.
    }

    @Override
    public ExtensionHeader create()
    {
        return new CapabilityHeader();
    }
}
