/*
 * Declares the cursor that names, by passport name, the messenger user to add.
 */
package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncCursor;

/**
 * Adds a messenger user to the contact list.
 */
public interface MessengerUserContactTarget extends SyncCursor
{
    void setPassportName(String passportName);
}
