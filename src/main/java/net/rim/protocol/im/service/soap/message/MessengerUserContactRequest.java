/*
 * Builds a contacts create request whose body is a single MspContact flagged as a messenger user.
 * setPassportName fills the passport name on that same contact, and getBody returns it.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspABCHProperties;
import com.live.schemas.mws._2006._10.contacts.MspContact;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.contacts.MessengerUserContactTarget;

/**
 * Sends a populated container to create a contact.
 */
class MessengerUserContactRequest extends AbstractSoapMessage implements
		MessengerUserContactTarget {
	private final MspContact contact = new MspContact();

	public MessengerUserContactRequest(final MessageFactory factory) {
		super(factory);
		// The properties object must be attached here because setPassportName reads it through
		// getAddressBookProperties without creating it.
		final MspABCHProperties attrs = new MspABCHProperties();
		attrs.setIsMessengerUser(true);
		contact.setAddressBookProperties(attrs);
	}

	public void setPassportName(String passportName) {
		contact.getAddressBookProperties().setPassportName(passportName);
	}

	public String getAction() {
		return ContactsNamespace.CREATE.getRequestAction();
	}

	public ServiceDescriptor getIdentity() {
		return ContactsNamespace.getInstance();
	}

	/**
	 * Returns the same instance on every call, so later setPassportName calls change what it
	 * holds.
	 */
	protected MspContact getBody() {
		return contact;
	}

	protected QName getBodyName() {
		return ContactsNamespace.CREATE.getRequestName();
	}
}
