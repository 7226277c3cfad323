package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.session.AbstractResponseCallback;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.sync.SyncResponse;

/**
 * An adapter used to forward the result of a service request to an instance of
 * <code>ResultHandler</code>.
 */
public class TaskResultAdapter extends AbstractResponseCallback
{
    private final ResultHandler listener;
    final AbstractTask owner;

    /**
     * Creates an adapter from the request to the specified task owner.
     * @param owner The task that sent the request.
     * @param listener The task object to receive the result.
     */
    public TaskResultAdapter( AbstractTask owner, ResultHandler listener )
    {
        // Takes a new sequence number from the connection instead of reusing the owner's.
        super( owner.getConnection().nextSequenceNumber() );
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Invoked upon successful completion of a service request.
     * @param status The result of the request.
     */
    public void onComplete( StatusResponse status )
    {
        // The status is ignored. Success only calls listener.run(), which for an AbstractTask
        // resends that task's request.
        listener.run();
    }

    /**
     * Invoked when the request completes with fault returned by a service.
     * @param response The fault response.
     */
    @Override
    public void onFault( SyncResponse response )
    {
        // Faults and errors go to the listener, not to the owner.
        listener.onFault( response );
    }

    /**
     * Invoked when an exception stops the completion of this service request.
     * @param e The exception that caused the request to fail.
     */
    @Override
    public void onError( Exception e )
    {
        listener.onError( e );
    }

    /**
     * 
     * @see net.rim.protocol.im.service.session.AbstractResponseCallback#onResult(java.lang.Object)
     */
    @Override
    public void onResult( Object o )
    {
        // Any result that is not a StatusResponse throws ClassCastException here.
        onComplete( ( StatusResponse )o );
    }

}
