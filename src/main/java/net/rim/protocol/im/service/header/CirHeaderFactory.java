/*
 * Implements HeaderCreator; each create() call returns a new CirHeader with its own MSISDN and
 * email TLV fields.
 */
package net.rim.protocol.im.service.header;

final class CirHeaderFactory
    implements HeaderCreator
{
    /**
     * Default constructor
     */
    CirHeaderFactory()
    {
        // Do nothing.
    }

    @Override
    public ExtensionHeader create()
    {
        return new CirHeader();
    }
}
