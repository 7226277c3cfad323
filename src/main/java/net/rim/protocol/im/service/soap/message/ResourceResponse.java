/*
 * Response to a role-map update that carries no body payload; accept routes it to the handler's
 * RoleMapNotification overload.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.contacts.RoleMapNotification;

class ResourceResponse
extends AbstractHeaderMessage
implements RoleMapNotification
{
    /**
     * The action is taken from the response side of the ROLEMAP_UPDATE entry.
     */
    static final String ACTION = ContactsNamespace.ROLEMAP_UPDATE.getResponseAction();

    ResourceResponse(final SOAPMessage soapMessage)
    {
        // The null second argument names no payload element to unmarshal.
        super(soapMessage, null);
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public void accept(final BaseHandler handler)
    {
        handler.handle((RoleMapNotification) this);
    }
}
