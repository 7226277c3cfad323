/*
 * Parses a contact-create response. The created contact's id comes from the NewObject reference,
 * and the DataSetChanges updated objects supply its full contact data plus any other changed
 * contacts. All results are fixed in the constructor; getRoleMap and getRoleListItems only read
 * them.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspContactCreateResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.contacts.RoleMapUpdate;
import net.rim.protocol.im.service.sync.BaseHandler;

import org.xmlsoap.schemas.ws._2005._08.ssync.DataSetChanges;
import org.xmlsoap.schemas.ws._2005._08.ssync.NewObjectType;
import org.xmlsoap.schemas.ws._2005._08.ssync.UpdatedObject;

class ContactCreateResponse extends BaseResponse implements RoleMapUpdate {
	public static final String ACTION = ContactsNamespace.CREATE.getResponseAction();
	private AbstractServiceRequest contact;
	private List otherContacts;

	ContactCreateResponse(SOAPMessage soapResponse) {
		super(soapResponse, ContactsNamespace.CREATE.getResponseName());

		// Missing new-object data, or an updated object without contact data, raises
		// SOAPException. rethrow passes it on unchecked, so construction fails instead of yielding
		// a half-filled response.
		try {
			NewObjectType newObject = ((MspContactCreateResponse) getPayload())
					.getNewObject();
			if (newObject == null)
				throw new SOAPException("Expected a new contact object in the response");
			String id = readReferenceProperties(newObject.getObjectReference()
					.getReferenceProperties());
			// Placeholder with empty contact data, kept if no updated object carries the same id.
			contact = new ContactInfo(id, new MspContact());

			DataSetChanges changes = ((MspContactCreateResponse) getPayload())
					.getDataSetChanges();
			if (changes != null && changes.getUpdatedObjectCount() >= 1) {
				for (Iterator iter = changes.getUpdatedObject().iterator(); iter.hasNext();) {
					UpdatedObject object = (UpdatedObject) iter.next();
					if (object.getContact() == null)
						throw new SOAPException(
								"Expected an updated contact object in the response");

					String updatedId = readReferenceProperties(object.getObjectReference()
							.getReferenceProperties());
					// Example: updated ids "A", "B", "C" with created id "A" give contact data
					// from "A" and otherContacts holding "B" then "C".
					if (updatedId.equals(id))
						contact = new ContactInfo(id, object.getContact());
					else {
						// Created lazily with capacity equal to the updated-object count, so it
						// stays null when no other contact appears.
						if (otherContacts == null)
							otherContacts = new ArrayList(changes
									.getUpdatedObjectCount());
						otherContacts.add(new ContactInfo(updatedId, object.getContact()));
					}
				}
			}
		} catch (SOAPException e) {
			throw rethrow(e);
		}
	}

	public AbstractServiceRequest getRoleMap() {
		return contact;
	}

	public List getRoleListItems() {
		return otherContacts != null ? otherContacts : Collections.emptyList();
	}

	public String getAction() {
		return ACTION;
	}

	public void accept(BaseHandler visitor) {
		visitor.visit((RoleMapUpdate) this);
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw rethrow(e), so the compiler
		// treats that path as ending.
		throw (T) thrown;
	}
}
