package net.rim.protocol.im.service.contacts;

import java.util.List;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * This interface describes an object that contains contact list items.
 *
 */
public interface ContactList extends SyncChange
{
    /**
     * Returns the list of contact list items associated with this object.
     *
     * @return The list of contact list items.
     */
    List getContactList();
}
