package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.mws.session.messaging.ContactListReply;
import net.rim.protocol.im.service.mws.session.messaging.MessagingService;

/**
 * Reply to the contact list request, with no accessors beyond the base response.
 */
class ContactListResponse
extends BaseResponse
implements ContactListReply
{
    static final String ACTION = MessagingService.CONTACT_LIST.getReplyAction();

    ContactListResponse(final SOAPMessage soapMessage)
    {
        super(soapMessage, MessagingService.CONTACT_LIST.getReplyName());
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public void accept(final BaseHandler handler)
    {
        // Overloads are chosen by static type, so the cast selects handle(ContactListReply).
        handler.handle((ContactListReply) this);
    }


}
