/*
 * Backs a server-defined buddy-list group with a Sametime PublicGroup that this class never edits:
 * add and remove always return false. Members are fetched on the first read through a
 * GroupContentFetcher on the session's lookup service. Nested public groups found there are
 * registered with the manager as groups of their own.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.PublicGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

import java.util.Vector;

import net.rim.ippp.chat.sametime.listeners.GroupContentFetcher;
import net.rim.ippp.messaging.protocol.ContactRecord;

public class PublicBuddyGroup extends BuddyGroup {

    public PublicBuddyGroup(BLGroup g,
                            BuddyListManager mgr) {
        super(g, mgr);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.chat.sametime.BuddyGroup#addContact
     */
    @Override
    public synchronized boolean addContact(ContactRecord user) {
        // do nothing
        return false;
    }

    /**
     * @see net.rim.ippp.chat.sametime.BuddyGroup#removeContact
     */
    @Override
    public synchronized boolean removeContact(ContactRecord user) {
        // do nothing
        return false;
    }

    public static BLGroup lookupGroup(String groupName) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.chat.sametime.BuddyGroup#getContactRecords
     */
    @Override
    public synchronized ContactRecord[] getContactRecords() {
        if (contacts == null) {
            contacts = new Vector<>();
            if (blGroup instanceof PublicGroup) {
                // The fetch runs only while contacts is null, so later calls reuse the cached
                // records without another lookup.
                GroupContentFetcher gcf = new GroupContentFetcher(manager.session.getLookupService());
                STObject[] objects = gcf.fetchGroupContent((PublicGroup) blGroup);
                for (int i = 0; i < objects.length; i++) {
                    STObject obj = objects[i];
                    if (obj instanceof STUser) {
                        STUser stu = (STUser) obj;
                        UserStatusListener usl = manager
                                .getOrCreateContact(stu);
                        ((Vector) contacts).addElement(usl);
                    } else if (obj instanceof PublicGroup) {
                        // Nested groups are not added to this group's records. Each is wrapped by
                        // BuddyGroup.create and passed to manager.updateGroup instead.
                        PublicGroup pg = (PublicGroup) obj;
                        BuddyGroup rbl = BuddyGroup.create(pg, manager);
                        manager.updateGroup(rbl, false, false);
                    }
                }
            }
        }

        // toArray returns a new array, so callers cannot change the cached vector through it.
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
        return true;
    }
}
