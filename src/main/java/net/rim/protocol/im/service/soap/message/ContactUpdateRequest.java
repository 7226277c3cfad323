/*
 * Builds a contacts PUT request in which the contact ID travels in the object-ID SOAP header and
 * an MspContact forms the body. Callers set the ID, name and blocked state through the
 * ContactEditor setters before the base class serialises the message using getBodyName, getBody,
 * getHeaderName and getHeaderValue.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspABCHProperties;
import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspMessengerProperties;
import com.live.schemas.mws._2006._10.contacts.MspRoleEnumerationType;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.contacts.ContactEditor;
import net.rim.protocol.im.service.contacts.ContactsNamespace;

public class ContactUpdateRequest
extends SoapRequestBase
implements ContactEditor {

    private String token;
    /**
     * The body object is created once and reused; only its property objects are replaced by the
     * setters.
     */
    private final MspContact contact = new MspContact();

    public ContactUpdateRequest(final MessageFactory factory) {
        super(factory);
    }

    @Override
    public void setContactId(final String id) {
        token = id;
    }

    @Override
    public void setContactName(final String name) {
        // Each call installs new address-book properties, so only the most recent name is carried,
        // as the single entry in the group ID list.
        contact.setAddressBookProperties(new MspABCHProperties());
        contact.getAddressBookProperties().getGroupID().add(name);
    }

    @Override
    public void setBlocked(final boolean block) {
        // Each call installs new messenger properties whose role is BLOCKED for true and ALLOWED
        // for false.
        contact.setMessengerProperties(new MspMessengerProperties());
        contact.getMessengerProperties().setRole(block
                        ? MspRoleEnumerationType.BLOCKED : MspRoleEnumerationType.ALLOWED);
    }

    @Override
    public String getAction() {
        return ContactsNamespace.PUT.getRequestAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return ContactsNamespace.getInstance();
    }

    @Override
    protected QName getBodyName() {
        return ContactsNamespace.PUT.getRequestName();
    }

    @Override
    protected MspContact getBody() {
        return contact;
    }

    @Override
    protected String getHeaderValue() {
        // The header value stays null until setContactId has been called.
        return token;
    }

    @Override
    protected QName getHeaderName() {
        return ContactsNamespace.OBJECT_ID;
    }

}
