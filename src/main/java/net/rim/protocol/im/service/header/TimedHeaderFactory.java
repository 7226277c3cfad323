/*
 * Returns new TimedHeaders built with the package-private, reading-side constructor.
 */
package net.rim.protocol.im.service.header;

final class TimedHeaderFactory
implements HeaderCreator
{
    @Override
    public ExtensionHeader create()
    {
        return new TimedHeader();
    }
}
