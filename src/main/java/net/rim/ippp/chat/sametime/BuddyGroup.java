/*
 * Wraps a Sametime buddy-list group as a GroupRecord, keeping the underlying BLGroup and the
 * owning BuddyListManager. Subclasses supply the contact operations and say whether the group is
 * public. The static factories choose the subclass from the runtime type of the Sametime object
 * they are given. hasContactId relies on the subclass's getContactRecords to leave the contacts
 * vector non-null before it scans it.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.PublicGroup;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;

import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.ippp.messaging.protocol.ContactRecord;
import net.rim.ippp.messaging.protocol.GroupRecord;

/**
 * A group of the Sametime buddy list.
 */
public abstract class BuddyGroup extends GroupRecord {
  /**
   * Cached contacts of this group; clearContacts sets it back to null, so code reading it must
   * first call getContactRecords.
   */
  public Vector<ContactBase> contacts;
  public BLGroup blGroup = null;
  public BuddyListManager manager;

  public BuddyGroup(BLGroup group, BuddyListManager manager) {
    super(group.getName(), group.getBLId());
    blGroup = group;
    this.manager = manager;
  }

  @Override
  public abstract boolean addContact(ContactRecord contact);

  @Override
  public abstract boolean removeContact(ContactRecord contact);

  @Override
  public abstract ContactRecord[] getContactRecords();

  public abstract boolean isPublic();

  /**
   * A BLGroup that is neither a PrivateGroup nor a PublicGroup yields null, which
   * BuddyListManager.updateGroup ignores.
   */
  public static BuddyGroup create(BLGroup group, BuddyListManager manager) {
    if (group instanceof PrivateGroup) {
      return new PrivateBuddyGroup(group, manager);
    } else if (group instanceof PublicGroup) {
      return new PublicBuddyGroup(group, manager);
    } else {
      return null;
    }
  }

  /**
   * A plain STGroup, such as a lookup result, is wrapped in a new PublicGroup built from its id,
   * name and description; any other object yields null.
   */
  public static BuddyGroup create(STObject object, BuddyListManager manager) {
    if (object instanceof PublicGroup) {
      return new PublicBuddyGroup((PublicGroup) object, manager);
    } else if (object instanceof STGroup) {
      STGroup group = (STGroup) object;
      PublicGroup publicGroup = new PublicGroup(group.getId(), group.getName(), group.getDesc(), false);
      return new PublicBuddyGroup(publicGroup, manager);
    }

    return null;
  }

  public synchronized boolean hasContactId(String id) {
    boolean found = false;

    // Called only for its side effect of filling contacts; the returned array is discarded.
    getContactRecords();

    for (int i = 0; i < contacts.size(); i++) {
      String contactId = ((ContactRecord) contacts.elementAt(i)).getContactId();
      if (id.equals(contactId)) {
        found = true;
        break;
      }
    }

    return found;
  }

  public BLGroup getBLGroup() {
    return blGroup;
  }

  public synchronized void clearContacts() {
    if (contacts != null) {
      contacts.clear();
      contacts = null;
    }
  }

}
