/*
 * Creates ConnectionIdPart headers for type code 17 on behalf of HeaderFactory.
 */
package net.rim.protocol.im.service.header;

/*
 * @see HeaderFactory
 */
final class Type17HeaderFactory implements HeaderCreator {
    /**
     * @see HeaderCreator#create()
     */
    public ExtensionHeader create() {
        return new ConnectionIdPart();
    }
}
