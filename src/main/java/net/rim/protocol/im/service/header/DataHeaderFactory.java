/*
 * Implements HeaderCreator by returning a new DirectIpHeader on each call.
 */
package net.rim.protocol.im.service.header;

final class DataHeaderFactory
implements HeaderCreator
{
    @Override
    public ExtensionHeader create()
    {
        return new DirectIpHeader();
    }
}
