package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.AbstractResponseCallback;
import net.rim.protocol.im.service.profile.ProfileInfo;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.shared.service.log.LogService;

/**
 * Callback for the profile synchronization request sent by the login task.
 */

class LoginSyncCallback extends AbstractResponseCallback
{
    final LoginTask owner;

    /**
     * Creates a new synchronization callback for the specified login task.
     */
    public LoginSyncCallback( LoginTask owner )
    {
        // Each callback takes its own sequence number from the login task when it is constructed.
        super( owner.getConnection().nextSequenceNumber() );
        this.owner = owner;
    }

    /**
     * An exception occured while performing the synchronization.
     */
    @Override
    public void onError( Exception e )
    {
        owner.onError( e );
    }

    /**
     * Passes the synchronized profile information to the login task.
     * @param profile
     */
    public void handleSyncResult( ProfileInfo profile )
    {
        owner.applyProfile( profile );
    }

    /**
     * Called when synchronizing the profile provokes a fault from the server.
     * On the first fault, the sync is attempted again without avatar support.
     */
    @Override
    public void onFault( SyncResponse response )
    {
        // fullSync is also the retry flag. It is cleared before the request is resent, so a second
        // fault goes to owner.onFault and the sync is retried at most once.
        if ( owner.fullSync )
        {
            if ( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
            {
                MspLogger.logFault( LogService.LEVEL_DEBUG, response );
                MspLogger.logConcatenated( LogService.LEVEL_DEBUG, "Login",
                        "Encountered fault while syncing with profile service",
                        " Problem could be caused by mulfunctioning avatar support.",
                        " Attempt to sync without avataras" );
            }
            owner.fullSync = false;  // Retry once without avatar support
            owner.sendSyncRequest();
        }
        else
        {
            owner.onFault( response );
        }
    }

    @Override
    public void onResult( Object o )
    {
        // Any result that is not a ProfileInfo throws ClassCastException here.
        handleSyncResult( ( ProfileInfo )o );
    }
}
