/*
 * Receives the reply to the login task's contact list sync request. A contact list is passed to
 * `applyContacts`, and an exception goes to the owner's `onError`. On a fault, when `syncOnFault`
 * is set and the fault is one of three sync or contact faults, the login task is asked for a full
 * sync through `sendAvatarRequest(true)`. Otherwise the fault goes to the owner's `onFault`.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.AbstractResponseCallback;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.session.SyncServiceFault;
import net.rim.protocol.im.service.contacts.ContactError;
import net.rim.protocol.im.service.contacts.ContactList;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.shared.service.log.LogService;

/**
 * Callback for the contact list synchronization request sent by the login task.
 */
class SyncFaultCallback extends AbstractResponseCallback
{
    final LoginTask owner;
    /**
     * Always overwritten by the constructor argument.
     */
    private boolean syncOnFault = true;

    SyncFaultCallback( LoginTask owner, boolean syncOnFault )
    {
        // The sequence number is taken from the owner's connection when the callback is built.
        super( owner.getConnection().nextSequenceNumber() );
        this.owner = owner;
        this.syncOnFault = syncOnFault;
    }

    @Override
    public void onError( Exception e )
    {
        owner.onError( e );
    }

    /**
     * Passes the synchronized contact list to the login task.
     */
    public void handleSyncResult( ContactList contactList )
    {
        owner.applyContacts( contactList );
    }

    /**
     * Called when synchronizing the contact list fails.
     */
    @Override
    public void onFault( SyncResponse response )
    {
        ServiceFault fault = ServiceFault.fromResponse( response );
        // Faults are compared by identity with the constants. A null from `fromResponse` matches
        // none of them and goes to `owner.onFault`.
        if ( syncOnFault && ( fault == SyncServiceFault.SYNCHRONIZE_FAULT
                || fault == ContactError.CONTACT_DOES_NOT_EXIST || fault == SyncServiceFault.NOT_SYNCHRONIZED ) )
        {
            // Fall back to a full sync for these faults.
            if ( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
            {
                MspLogger.logFault( LogService.LEVEL_DEBUG, response );
                MspLogger.log( LogService.LEVEL_DEBUG, "LoginTask",
                        "Performing full sync in response to SynchronizeFault" );
            }
            // The fault is not passed on in this branch; the owner's full sync request takes its
            // place.
            owner.sendAvatarRequest( true );
        }
        else
        {
            owner.onFault( response );
        }
    }

    @Override
    public void onResult( Object result )
    {
        handleSyncResult( ( ContactList )result );
    }
}
