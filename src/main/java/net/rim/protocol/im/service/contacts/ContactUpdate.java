package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.sync.SyncChange;

/**
 * A Contact protocol object contains information about an existing contact on the server.
 */
public interface ContactUpdate extends SyncChange
{
    /**
     * Returns the contact id associated with the item if available.
     * @return the contact id or null.
     */
    String getContactId();

    /**
     * Returns the display name of the contact if available.
     * @return the display name or null.
     */
    String getDisplayName();

    /**
     * Returns any presence information available for this update.
     * @return a presence object or null.
     */
    PresenceInfo getPresence();
}
