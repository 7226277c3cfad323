/*
 * A named contact group backed by a Vector. Its id is used as both groupId and groupName, and
 * contacts keep insertion order, duplicates included.
 */
package net.rim.protocol.im.service.ocwa;

import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;

public class GroupImpl extends GroupBase {
	private Vector contacts; // <ContactBase>

	public GroupImpl(String groupId) {
		contacts = new Vector();
		this.groupId = groupId;
		this.groupName = groupId;
	}

	public boolean addContact(ContactBase contact) {
		return contacts.add(contact);
	}

	/**
	 * Removes the first entry that matches by equals, and returns false if there is none.
	 */
	public boolean removeContact(ContactBase contact) {
		return contacts.remove(contact);
	}

	public ContactBase[] getContacts() {
		return (ContactBase[]) contacts.toArray(new ContactBase[] {});
	}
}
