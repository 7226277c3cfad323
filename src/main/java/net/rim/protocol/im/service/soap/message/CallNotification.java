/*
 * Presents an incoming call message as a conversation end: the call id and sender come from the
 * Call payload, and handlers reach it through accept.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.conversation.ConversationEnd;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;

/**
 * Call notification whose payload is the unmarshalled Call element.
 */
public class CallNotification
extends ReferencedObjectMessage
implements ConversationEnd
{
    /**
     * The reported action is the BYE request action, read once when the class loads.
     */
    static final String ACTION = MessagingDescriptor.BYE.getRequestAction();

    CallNotification(final SOAPMessage soapMessage)
    {
        super(MessagingDescriptor.getInstance(), soapMessage, MessagingDescriptor.CALL_QNAME);
    }

    @Override
    public String getCallId()
    {
        // The payload is cast on every call, so a payload of another type throws
        // ClassCastException here and in getFrom.
        return ((Call) getPayload()).getCallID();
    }

    @Override
    public String getFrom()
    {
        return ((Call) getPayload()).getFrom();
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public void accept(final BaseHandler handler)
    {
        // The cast selects the ConversationEnd overload of handle.
        handler.handle((ConversationEnd) this);
    }
}
