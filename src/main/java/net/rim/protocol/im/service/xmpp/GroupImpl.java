/*
 * A contact group whose id and name are both the given name, holding contacts in a synchronized
 * map keyed by each contact's getid value.
 */
package net.rim.protocol.im.service.xmpp;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;

public class GroupImpl extends GroupBase {

    private Map<String, ContactImpl> idToContacts;

    public GroupImpl(String name) {
        idToContacts = Collections.synchronizedMap(new HashMap<String, ContactImpl>());
        groupId = name;
        groupName = name;
    }

    /**
     * Each contact must be a ContactImpl because of the cast. A contact with the same id replaces
     * the old entry, and the method always reports true.
     */
    public boolean addContact(ContactBase contact) {
        idToContacts.put(contact.getid(), (ContactImpl) contact);
        return true;
    }

    /**
     * Returns true only when an entry with that contact's id existed and was removed; a null
     * contact gives false.
     */
    public boolean removeContact(ContactBase contact) {
        if (contact == null) {
            return false;
        }

        ContactImpl c = (ContactImpl) idToContacts.remove(contact.getid());
        if (c != null) {
            return true;
        }

        return false;
    }

    /**
     * Copies the values into a new array, unlike getContactCollection, which returns the live
     * view.
     */
    public ContactImpl[] getContacts() {
        return (ContactImpl[]) idToContacts.values().toArray(new ContactImpl[0]);
    }

    /**
     * A live view backed by the synchronized map. Iterating it while another thread edits the
     * group is not guarded here.
     */
    public Collection<ContactImpl> getContactCollection() {
        return idToContacts.values();
    }

    public boolean isBuddyInGroup(String buddyId) {
        return idToContacts.containsKey(buddyId);
    }

    public ContactImpl getContact(String buddyId) {
        return idToContacts.get(buddyId);
    }

}
