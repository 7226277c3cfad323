package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncCursor;

/**
 * Sets the passport information of a contact.
 *
 */
public interface ContactPassportEditor extends SyncCursor
{
    /**
     * Set the Passport name of the contact.
     *
     * @param passport the passport name.
     */
    void setPassportName(String passport);

    /**
     * Set the blocked status of the contact.
     * @param block true to block the contact.
     */
    void setBlocked(boolean block);


}
