package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * This interface provides the definition for a protocol object that is used to send information to
 * the server about a contact that is to be added or edited.
 *
 */
public interface ContactEditor extends SyncController
{
    /**
     * Sets the contact id.
     * @param contactId The contact id.
     */
    void setContactId(String contactId);

    /**
     * Sets the name of the contact.
     * @param contactName The contact name.
     */
    void setContactName(String contactName);

    /**
     * Sets whether or not the user wishes to block this contact.
     * @param block true to block the contact.
     */
    void setBlocked(boolean block);
}
