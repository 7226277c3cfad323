package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * This interface is implemented by commands that set a contact id on a request.
 */
public interface ContactIdSetter extends SyncController
{
    /**
     * Set the id of the contact.
     *
     * @param passport the contact id.
     */
    void setContactId(String passport);

}
