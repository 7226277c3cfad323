package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * This class contains the callback methods used to return the results of contact
 * namespace commands.
 *
 */
public interface ContactsCallback extends SyncController
{
    /**
     * Fault key reported when there is no messenger data.
     */
    String NO_MESSENGER_DATA = "NoMessengerData";

    /**
     * Signals the completion of an operation.
     */
    void onComplete();

}
