package net.rim.protocol.im.service.contacts2;

import java.util.List;

import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.contacts.ContactList;
import net.rim.protocol.im.service.contacts.ContactsCallback;
import net.rim.shared.service.log.LogService;

/**
 * Synchronizes the contact list and reports it to the server listener.
 */
public class ContactsSyncTask extends BaseContactTask
{
    /**
     * May be null; every notification checks it first.
     */
    private final TaskCallback listener;
    private final boolean fullSync;

    public ContactsSyncTask( ImSession connection, boolean fullSync )
    {
        this( connection, fullSync, null );
    }

    /**
     * Constructs a ContactSyncTask with the given attributes.
     * 
     * @param connection
     * @param fullSync
     * @param listener notified when the task completes, may be null
     */
    public ContactsSyncTask( ImSession connection, boolean fullSync, TaskCallback listener )
    {
        super( connection );
        this.fullSync = fullSync;
        this.listener = listener;
    }

    /**
     * Sends the contact list request, with this task receiving the result. The
     * connection stays in dormant mode until the result has been handled.
     */
    @Override
    public void run()
    {
        ImSession connection = getConnection();
        ContactsCallback request = connection.getSessionConfig().getConnectionConfig()
                .getItemFactory();
        if ( !fullSync )
            request.onComplete();
        // Dormant mode is entered before sending. It is left in handleContactList on success, or
        // in onFailure on fault or error.
        connection.enterDormantMode();
        connection.getMediaManager().sendTracked( request, this );
    }

    /**
     * Reports the synchronized contact list and the related contact updates to the
     * server listener, then reports any presences and notifies the callback.
     */
    public void handleContactList( ContactList contactList )
    {
        RuntimeException error = null;
        List entries = contactList.getContactList();
        // Presences are collected up front and sent even when reporting the contact list fails.
        List presences = toContactList( entries );
        // fullSync serves as the batch's deferred flag. A full sync reports no contacts and runs
        // the deferred actions; an incremental sync reports the contacts and runs only the
        // immediate actions.
        ContactUpdateBatch batch = newContactSync( entries, getConnection(), fullSync );
        try
        {
            ImSession connection = getConnection();
            ImRequestSender serverInterface = connection.getServerListener();
            if ( fullSync )
            {
                serverInterface.sendContactListIfChanged( connection.getMessageToken(),
                        batch.getContacts() );
            }
            else
            {
                serverInterface.sendContactListWithFlag( connection.getMessageToken(),
                        batch.getContacts(), false );
            }

            // Contact actions run only after the list has been sent.
            batch.runDeferredActions();

            // The client etag is updated only if the list and all actions were sent without a
            // failure.
            serverInterface.setClientEtag( connection.getMessageToken() );

            connection.exitDormantMode();
        }
        catch ( RuntimeException e )
        {
            error = e;
            onFailure( 300, SessionConfig.defaultNullD );
        }

        if ( presences.size() > 0 )
        {
            try
            {
                getConnection().getServerListener().sendPresences( presences );
            }
            catch ( RuntimeException e )
            {
                // A presence failure leaves error unchanged, so the final listener call still
                // reflects only the contact list result.
                onFailure( 300, SessionConfig.defaultNullD );
            }
        }

        if ( listener != null )
            listener.onPrerequisiteResult( error == null );
    }

    @Override
    public void onFailure( int code, String message )
    {
        if ( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
        {
            MspLogger.log( LogService.LEVEL_DEBUG, "ContactsSyncTask",
                    "Failed to sync contact list" );
        }
        // Leaves dormant mode on every failure path, so a failed sync cannot leave the connection
        // dormant.
        getConnection().exitDormantMode();
        if ( listener != null )
            listener.onPrerequisiteResult( false );
    }

    @Override
    public void onResult( Object o )
    {
        handleContactList( ( ContactList )o );
    }
}
