package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.AbstractResponseCallback;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.shared.service.log.LogService;

/**
 * Abstract base class for internal tasks that send service requests, consolidating
 * fault and error handling.
 */
public abstract class AbstractTask extends AbstractResponseCallback implements ResultHandler
{
    private final ImSession connection;
    /**
     * One-shot flag that is never set back to true, so a task resends after an expired
     * registration at most once.
     */
    private boolean retryAllowed = true;

    protected AbstractTask( ImSession connection )
    {
        // The sequence number is taken once, when the task is built.
        super( connection.nextSequenceNumber() );
        this.connection = connection;
    }

    /**
     * Handles a fault packet sent from the server in response to this task's blocking call.
     * This method will extract an error code from the fault and invoke <code>handleFault</code>,
     * using <code>onFailure</code> if the fault is not handled.
     */
    @Override
    public void onFault( SyncResponse response )
    {
        MspLogger.logFaultIfEnabled( LogService.LEVEL_DEBUG, response );
        ServiceFault fault = ServiceFault.fromResponse( response );
        // A response that maps to no known fault is completed with code 100 and the raw reason.
        if ( fault == null )
        {
            onFailure( 100, response.getReason() );
        }
        else if ( !handleFault( fault ) )
        {
            onFailure( fault.getCode(), fault.getNamespace() );
        }
    }
    
    @Override
    public void onError( Exception e )
    {
        reportError( e );
        // Every exception ends the task with code 300 after it has been logged.
        onFailure( 300, SessionConfig.defaultNullD );
    }

    /**
     * Ends the task with an error code and message.
     */
    public abstract void onFailure( int code, String message );

    /**
     * Returns the account connection which this task is affiliated with.
     */
    protected final ImSession getConnection() 
    {
        return connection;
    }

    /**
     * Logs the specified exception, with its stack trace when the more detailed level is enabled.
     */
    protected final void reportError( Exception e )
    {
        // The detailed level logs the whole exception. The lower level logs only the message, and
        // falls back to the class name when the message is null.
        if ( MspLogger.isEnabled( LogService.LEVEL_ALL ) )
        {
            MspLogger.log( LogService.LEVEL_ALL, "Encountered exception while completing task" );
            MspLogger.log( LogService.LEVEL_ALL, e );
        }
        else if ( MspLogger.isEnabled( LogService.LEVEL_WARN ) )
        {
            String message = e.getMessage();
            if ( message == null )
                message = e.getClass().getName();
            MspLogger.log( LogService.LEVEL_WARN, "Encountered exception while completing task" );
            MspLogger.log( LogService.LEVEL_WARN, message );
        }
    }

    /**
     * Handles a fault packet sent from the server in response to this task's blocking call.
     * This method will attempt to handle the fault as specified in the callback implementation,
     * and return <code>true</code> or <code>false</code> to indicate whether the fault was handled 
     * successfully.
     */
    protected boolean handleFault( ServiceFault fault )
    {
        boolean handled = false;
        if ( fault == MessagingFault.REGISTRATION_EXPIRED )
        {
            // Send the request once more; after that, report the fault to the login listener.
            if ( retryAllowed && isRepeatable() )
            {
                // Cleared before sending, so a second expiry fault on the resent request is
                // reported instead of resent.
                retryAllowed = false;

                ImSession session = getConnection();
                SessionConfig sessionConfig = session.getSessionConfig();
                // The presence request is rebuilt from current session settings: start, expiry,
                // login template, feature set, session state and notification URL.
                TransferSettings requestor = sessionConfig.getConnectionConfig().getPresenceFactory();
                requestor.setMinSize( sessionConfig.getSessionStart() );
                requestor.setHandler( sessionConfig.getLoginRequestTemplate() );
                requestor.setMaxSize( sessionConfig.getSessionExpiry() );

                requestor.setAutoAccept( sessionConfig.isGroupChatSupported() );
                requestor.setNotifyOnStart( sessionConfig.isShareUserTile() );
                requestor.setFlags( sessionConfig.getFeatureSet() );
                requestor.setPolicy( session.getSessionState() );

                String notificationUrl = session.getMessageManager().getNotificationUrl();
                requestor.setNotificationUrl( notificationUrl );

                // This task is both owner and listener, so a successful re-registration calls
                // run() again and repeats the original request, and its faults come back to this
                // onFault.
                session.getMessageManager().sendAsync( requestor, 
                        new TaskResultAdapter( this, this ) );

                handled = true;
            }
            else
            {
                // Retry already used or task not repeatable. The fault counts as handled, so
                // onFailure is not called as well.
                getConnection().getLoginListener().reportFailure( fault.getCode(), fault.getNamespace() );
                handled = true;
            }
        }
        else if ( fault == MessagingFault.SERVER_TOO_BUSY )
        {
            // Server-busy faults are reported to the login listener and never retried.
            getConnection().getLoginListener().reportFailure( fault.getCode(), fault.getNamespace() );
            handled = true;
        }
        return handled;
    }

    /**
     * Reports that the task has encountered an error.
     */
    protected void failWith( int code )
    {
        // Uses the same default message as onError.
        onFailure( code, SessionConfig.defaultNullD );
    }

    /**
     * Returns true if this task may send its request again after an expired registration.
     */
    protected boolean isRepeatable()
    {
        // Subclasses return false to skip the re-registration retry.
        return true;
    }
}
