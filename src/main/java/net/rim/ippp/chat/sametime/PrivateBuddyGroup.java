/*
 * Backs a user-defined buddy-list group with a Sametime PrivateGroup. Adds and removes edit the
 * PrivateGroup, call resetContacts, and report the change through manager.updateGroup.
 * getContactRecords builds the contacts vector from the group only while it is null and reuses it
 * afterwards. Renaming replaces blGroup with a new PrivateGroup that keeps the same id and users.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.STBLUser;
import com.lotus.sametime.core.types.STUser;

import java.util.Vector;

import net.rim.ippp.messaging.protocol.ContactRecord;

/**
 * Represents a user-defined group in the BuddyList.
 */
public class PrivateBuddyGroup extends BuddyGroup {

    public PrivateBuddyGroup(BLGroup g,
                             BuddyListManager mgr) {
        super(g, mgr);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.chat.sametime.BuddyGroup#addContact
     */
    @Override
    public synchronized boolean addContact(ContactRecord contact) {
        // resetContacts runs before the type check, so it happens even when the add is refused.
        resetContacts();
        if (!(blGroup instanceof PrivateGroup)) {
            return false;
        }

        // The contact must be a UserStatusListener. Its STUser's id, name, description and
        // nickname are copied into a new STBLUser.
        STUser u = ((UserStatusListener) contact).getUser();
        STBLUser blu = new STBLUser(u.getId(), u.getName(), u.getDesc(),
                                    u.getNickName());
        
        ((PrivateGroup) blGroup).addUser(blu);
        manager.updateGroup(this, true, false);
        
        return true;
    }

    /**
     * @see net.rim.ippp.chat.sametime.BuddyGroup#removeContact
     */
    @Override
    public synchronized boolean removeContact(ContactRecord contact) {
        resetContacts();
        if (!(blGroup instanceof PrivateGroup)) {
            return false;
        }

        Vector v = ((PrivateGroup) blGroup).getUsersInGroup();
        for (int i = 0; i < v.size(); i++) {
            BLUser blUser = (BLUser) v.elementAt(i);
            // Matches the buddy-list id against the contact's address and removes only the first
            // match. Returns false when nothing matches or the group is not private.
            if (blUser.getBLId().equals(contact.getAddress())) {
                ((PrivateGroup) blGroup).removeUser(blUser);
                manager.updateGroup(this, true, false);
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.chat.sametime.BuddyGroup#hasContactId(java.lang.String)
     */
    @Override
    public synchronized boolean hasContactId(String uid) {
        boolean result = false;
        // Called for its side effect: it fills contacts when it is null, so the loop below always
        // has a vector to read.
        this.getContactRecords();
        for (int i = 0; i < contacts.size(); i++) {
            ContactRecord rec = (ContactRecord) contacts.elementAt(i);
            if (uid.equals(rec.getAddress())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.chat.sametime.BuddyGroup#getContactRecords
     */
    @Override
    public synchronized ContactRecord[] getContactRecords() {
        // Entries that are not STUser are skipped. Each user is turned into a record through
        // manager.getOrCreateContact.
        if (contacts == null) {
            contacts = new Vector<>();
            if (blGroup instanceof PrivateGroup) {
                Vector v = ((PrivateGroup) blGroup).getUsersInGroup();
                for (int i = 0; i < v.size(); i++) {
                    Object o = v.elementAt(i);
                    if (o instanceof STUser) {
                        STUser stu = (STUser) o;
                        UserStatusListener usl = manager
                                .getOrCreateContact(stu);
                        ((Vector) contacts).addElement(usl);
                    }
                }
            }
        }
        ContactRecord[] array = (ContactRecord[]) contacts.toArray(new ContactRecord[0]);
        return array;
    }

    /**
     * Predicate to test if this is a public or private group.
     * 
     * @return true if public group
     */
    @Override
    public boolean isPublic() {
        return false;
    }

    /**
     * Renames this user-defined group if the given name is different from its
     * current name.
     * 
     * @param newName
     *            new name for this group
     */
    @Override
    public void setName(String newName) {
        super.setName(newName);
        if (blGroup != null) {
            String oldName = blGroup.getName();
            // The comparison ignores case, so a change in letter case alone neither notifies the
            // manager nor replaces blGroup. The manager is told before blGroup is swapped for the
            // renamed PrivateGroup.
            if (!newName.equalsIgnoreCase(oldName)) {

                manager.updateGroup(this, false, true);

                // renamePrivateGroup
                PrivateGroup privGroup = (PrivateGroup) blGroup;
                blGroup = new PrivateGroup(blGroup.getBLId(), newName,
                                           newName, true,
                                           privGroup.getUsersInGroup());

            }
        }
    }
}
