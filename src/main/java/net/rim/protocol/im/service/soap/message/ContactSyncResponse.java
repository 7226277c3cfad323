package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspABCHProperties;
import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspContactGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.session.ServiceHandle;
import net.rim.protocol.im.service.contacts.ContactList;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.sync.BaseHandler;

import org.xmlsoap.schemas.ws._2005._08.ssync.DataSetChanges;
import org.xmlsoap.schemas.ws._2005._08.ssync.NewObjectType;
import org.xmlsoap.schemas.ws._2005._08.ssync.ResourceDeletedType;
import org.xmlsoap.schemas.ws._2005._08.ssync.UpdatedObject;

/**
 * Parses the response to a contact sync request.
 *
 * The response takes the form of a set of <code>DataSetChanges</code>. For each change:
 * <ul>
 *   <li>If it is a new or updated group, add or update that group.
 *   <li>If it is a new or updated contact, pull out the groups that it claims to belong
 *       to, then add it to all of them. If there are none, put it in the default group.
 *   <li>If it is a deletion of a contact, add an entry without contact data to the
 *       default group.
 *   <li>If it is a deletion of a group, set the sort order of that group to 2.
 * </ul>
 */
class ContactSyncResponse extends BaseResponse implements ContactList {
	static String ACTION = ContactsNamespace.SYNC.getResponseAction();
	private static final List EMPTY_LIST = Collections.emptyList();

	/**
	 * Stays the shared immutable empty list when the response has no changes. Every path that adds
	 * to it runs only when at least one count is above zero, so it has been replaced by then.
	 */
	private List entries = EMPTY_LIST;

	ContactSyncResponse(SOAPMessage soapResponse) {
		super(soapResponse, ContactsNamespace.SYNC.getResponseName());

		DataSetChanges changes = (DataSetChanges) getPayload();

		// only create a list if there are updates
		int dataSize = changes.getNewObjectCount() + changes.getUpdatedObjectCount()
				+ changes.getResourceDeletedCount();
		// The sum is only a capacity hint. For example, 2 new + 1 updated + 1 deleted gives room
		// for 4, but the entries are groups, so the final size can differ.
		if (dataSize > 0)
			entries = new ArrayList(dataSize);

		// for each bit of data, in order...
		if (changes.getNewObjectCount() > 0)
			addNewObjects(changes.getNewObject());
		// Order matters: updates and deletions run after new objects, so getGroup finds the groups
		// those created instead of adding duplicates.
		if (changes.getUpdatedObjectCount() > 0)
			updateObjects(changes.getUpdatedObject());
		if (changes.getResourceDeletedCount() > 0)
			deleteResources(changes.getResourceDeleted());
	}

	public List getContactList() {
		return entries;
	}

	public String getAction() {
		return ACTION;
	}

	public void accept(BaseHandler visitor) {
		visitor.visit((ContactList) this);
	}

	/**
	 * Objects whose address is neither the groups URI nor the contacts URI are skipped.
	 */
	protected void updateObjects(List updates) {
		for (Iterator iter = updates.iterator(); iter.hasNext();) {
			UpdatedObject object = (UpdatedObject) iter.next();

			String id = readReferenceProperties(object.getObjectReference()
					.getReferenceProperties());
			String address = object.getObjectReference().getAddress();
			if (ContactsNamespace.GROUPS_URI.equals(address))
				addContactGroup(id, object.getContactGroup());
			else if (ContactsNamespace.CONTACTS_URI.equals(address))
				addContact(id, object.getContact());
		}
	}

	protected void addNewObjects(List newObjects) {
		for (Iterator iter = newObjects.iterator(); iter.hasNext();) {
			NewObjectType newObject = (NewObjectType) iter.next();

			String id = readReferenceProperties(newObject.getObjectReference()
					.getReferenceProperties());
			String address = newObject.getObjectReference().getAddress();
			if (ContactsNamespace.GROUPS_URI.equals(address))
				addContactGroup(id, newObject.getContactGroup());
			else if (ContactsNamespace.CONTACTS_URI.equals(address))
				addContact(id, newObject.getContact());
		}
	}

	/**
	 * The default group is fetched before the loop, so it is added to entries even when only
	 * groups are deleted.
	 */
	protected void deleteResources(List deleted) {
		// get the "other contacts" group in case we need it
		ServiceHandle defaultHandle = getDefaultGroup();

		for (Iterator iter = deleted.iterator(); iter.hasNext();) {
			ResourceDeletedType deletion = (ResourceDeletedType) iter.next();

			String id = readReferenceProperties(deletion.getEndPointReference()
					.getReferenceProperties());
			String address = deletion.getEndPointReference().getAddress();
			if (ContactsNamespace.GROUPS_URI.equals(address)) {
				// A deleted group not seen earlier is still created here, so the deletion reaches
				// the handler.
				ContactGroup group = getGroup(id, true);
				group.setSortOrder(2);
			} else if (ContactsNamespace.CONTACTS_URI.equals(address)) {
				// A deleted contact is reported as an entry with null contact data in the default
				// group.
				defaultHandle.canHandle(new ContactInfo(id, null));
			}
		}
	}

	private void addContactGroup(String id, MspContactGroup group) {
		// nothing to add without group data
		if (group == null)
			return;

		// add it and/or fill it
		getGroup(id, true).update(group);
	}

	private void addContact(String id, MspContact contact) {
		// nothing to add without contact data
		if (contact == null)
			return;

		ContactInfo info = new ContactInfo(id, contact);

		// check the addressBookProperties to find out what group(s) the contact
		// was in
		MspABCHProperties props = contact.getAddressBookProperties();
		List groups = (props != null) ? props.getGroupID() : null;
		// A missing properties block, a missing group list and an empty group list all place the
		// contact in the default group.
		if (groups == null || groups.size() <= 0) {
			getDefaultGroup().canHandle(info);
		} else {
			// A contact in several groups gets the same ContactInfo object added to each of them.
			for (Iterator iter = groups.iterator(); iter.hasNext();)
				getGroup((String) iter.next(), true).canHandle(info);
		}
	}

	/**
	 * Linear scan matching each entry's group against id. Returns null only when create is false
	 * and nothing matches.
	 */
	private ContactGroup getGroup(String id, boolean create) {
		// see if we have that group
		ContactGroup group = null;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			ServiceHandle handle = (ServiceHandle) iter.next();
			if (handle.getResult().getGroup().equals(id)) {
				group = (ContactGroup) handle;
				break;
			}
		}

		// apparently we don't, so make a brand new one
		if (group == null && create) {
			group = ContactGroup.create(id);
			entries.add(group);
		}

		return group;
	}

	private ContactGroup getDefaultGroup() {
		// Looked up by id "0" without creating, so that createOtherContacts builds it rather than
		// plain create.
		ContactGroup defaultGroup = getGroup("0", false);
		if (defaultGroup == null) {
			defaultGroup = ContactGroup.createOtherContacts();
			entries.add(defaultGroup);
		}
		return defaultGroup;
	}
}
