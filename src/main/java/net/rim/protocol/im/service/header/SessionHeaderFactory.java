/*
 * Implements MessageFactory2: createMessage() returns a new Pdu, typed as a ReadableMessage, on
 * every call.
 */
package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.MessageFactory2;
import net.rim.protocol.im.service.message.ReadableMessage;

public class SessionHeaderFactory
implements MessageFactory2
{

    @Override
    public ReadableMessage createMessage()
    {
        return new Pdu();
    }

}
