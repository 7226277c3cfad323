package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncCursor;

/**
 * This interface provides a definition for an object containing a contact id.
 */
public interface ContactIdReceiver extends SyncCursor
{
    /**
     * Sets the contact id.
     * @param contactId The contact id.
     */
    void setContactId(String contactId);
}
