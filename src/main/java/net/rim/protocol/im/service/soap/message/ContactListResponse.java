/*
 * Response to the contact-list request: the base class unmarshals the payload element named by the
 * CONTACT_LIST descriptor, and accept routes the object to the handler's ResponseMessage overload.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.conversation.ResponseMessage;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;

class ContactListResponse
extends BaseResponse
implements ResponseMessage
{
    /**
     * The action comes from the response side of the CONTACT_LIST descriptor and is returned by
     * getAction.
     */
    static final String ACTION = MessagingDescriptor.CONTACT_LIST.getResponseAction();

    ContactListResponse(final SOAPMessage soapMessage)
    {
        super(soapMessage, MessagingDescriptor.CONTACT_LIST.getResponseName());
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public void accept(final BaseHandler handler)
    {
        // Overloads are chosen by static type, so the cast selects handle(ResponseMessage).
        handler.handle((ResponseMessage) this);
    }


}
