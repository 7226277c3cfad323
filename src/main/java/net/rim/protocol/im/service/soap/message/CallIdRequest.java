/*
 * Builds a contacts request that sends the contact id from setContactId as a header under the
 * OBJECT_ID name, using the DELETE request action and supplying neither a body element nor a body
 * name.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.contacts.ContactIdSetter;
import net.rim.protocol.im.service.contacts.ContactsNamespace;

/**
 * A request that describes a contact ID.
 */
class CallIdRequest extends SoapRequestBase implements ContactIdSetter {
	private String value;

	public CallIdRequest(MessageFactory factory) {
		super(factory);
	}

	public void setContactId(String id) {
		value = id;
	}

	protected Object getBody() {
		return null;
	}

	protected QName getBodyName() {
		return null;
	}

	public String getAction() {
		return ContactsNamespace.DELETE.getRequestAction();
	}

	public ServiceDescriptor getIdentity() {
		return ContactsNamespace.getInstance();
	}

	/**
	 * Stays null until setContactId is called.
	 */
	protected String getHeaderValue() {
		return value;
	}

	protected QName getHeaderName() {
		return ContactsNamespace.OBJECT_ID;
	}
}
