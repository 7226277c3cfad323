package net.rim.protocol.im.service.message;

/**
 * A factory that is responsible for the creation of <code>Message</code>
 * objects.
 */
public interface MessageFactory2
{
    /**
     * Creates a <code>Message</code> object.
     * 
     * @return A new <code>Message</code> object.
     */
    public ReadableMessage createMessage();
}
