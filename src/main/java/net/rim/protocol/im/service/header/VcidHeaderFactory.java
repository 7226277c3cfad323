/*
 * Each create() call returns a new VcidHeader, whose VCID TLV field starts tagged 5.
 */
package net.rim.protocol.im.service.header;

final class VcidHeaderFactory
    implements HeaderCreator
{
    /**
     * Default constructor
     */
    VcidHeaderFactory()
    {
        // Do nothing.
    }

    @Override
    public ExtensionHeader create()
    {
        return new VcidHeader();
    }
}
