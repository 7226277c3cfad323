/*
 * Sends a request that sets or clears the blocked state of one contact and reports the outcome to
 * the server listener. `run` fills an editor from the connection's feature factory and sends it
 * with this task as the callback. The result arrives in `onResult` and is passed to `handleAck`. A
 * fault or error ends in `onFailure`. In both `handleAck` and `onFailure`, the optional
 * `TaskCallback` is notified from a `finally` block, so it hears back even when reporting throws.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.contacts.ContactUpdateResult;
import net.rim.protocol.im.service.contacts.ContactEditor;

/**
 * Changes the blocked state of a contact and reports the outcome to the server
 * listener.
 */
public class ContactFlagTask extends BaseContactTask
{
    private final boolean blocked;
    private final String contactId;
    /**
     * May be null, in which case no completion notification is made.
     */
    private TaskCallback listener;

    public ContactFlagTask( String contactId, boolean blocked, ImSession connection )
    {
        this( contactId, blocked, connection, null );
    }

    public ContactFlagTask( String contactId, boolean blocked, ImSession connection,
            TaskCallback listener )
    {
        super( connection );
        this.contactId = contactId;
        this.blocked = blocked;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ContactEditor request = getConnection().getSessionConfig().getConnectionConfig()
                .getFeatureFactory();
        request.setContactId( contactId );
        request.setBlocked( blocked );
        // Passing `this` as the callback routes the reply to `onResult`, `onFault` or `onError`.
        getConnection().getMediaManager().sendTracked( request, this );
    }

    /**
     * Reports the changed contact to the server listener, passing the inverse of
     * the blocked flag given to the constructor.
     */
    public void handleAck( ContactUpdateResult result )
    {
        try
        {
            getConnection().getServerListener().updateContactBlocked( 0, 
                    SessionConfig.defaultNullC, getConnection().getMessageToken(), contactId,
                    !blocked );
        }
        catch ( CwaException e )
        {
            // `onError` logs the exception and then calls `onFailure` with code 300.
            onError( e );
        }
        finally
        {
            // Runs in `finally`, so the listener is told even when reporting threw.
            if ( listener != null )
                listener.onPrerequisiteResult( true );
        }
    }

    @Override
    public void onFailure( int code, String message )
    {
        try
        {
            getConnection().getServerListener().updateContactBlocked( code, message, null, contactId, 
                    false );
        }
        catch ( CwaException e1 )
        {
            // Only logged here: calling `onError` instead would run `onFailure` again.
            reportError( e1 );
        }
        finally
        {
            if ( listener != null )
                listener.onPrerequisiteResult( false );
        }
    }

    @Override
    public void onResult( Object o )
    {
        // Any result that is not a ContactUpdateResult throws ClassCastException here.
        handleAck( ( ContactUpdateResult )o );
    }
}
