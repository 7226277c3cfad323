/*
 * Base for services that send sync requests over the owning IM session and route the answers back
 * to per-request callbacks. Each outgoing request is stamped with its callback's request id as the
 * revision and recorded in a concurrent map. Responses, failures and timed updates carry that
 * revision back, and the matching entry is removed before its callback runs, so each callback
 * fires at most once. The shared SyncState context is applied to outgoing controllers and
 * refreshed from incoming changes.
 */
package net.rim.protocol.im.service.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.protocol.im.service.sync.SyncController;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.protocol.im.service.sync.SyncState;
import net.rim.protocol.im.service.security.SecurityErrorCodes;
import net.rim.utility.Pair;

/**
 * The base class for WSDL services.
 */
public abstract class ServiceSession implements SessionListener
{
    private final ImSession owner;
    private SyncState context;
    /**
     * Maps the request id, boxed as an Integer, to a Pair of the tracked controller and its
     * callback. The controller is null for cursors.
     */
    private final Map pending;

    /**
     * Protected constructor, which sets the {@link SyncState} to the service descriptor passed in.
     * @param descriptor The service descriptor used to create service specific information
     * @param owner The owner, i.e. the MSP30 session
     */
    protected ServiceSession(final ServiceDescriptor descriptor, final ImSession owner)
    {
        this.owner = owner;
        this.context = new SyncState(descriptor);
        this.pending = new ConcurrentHashMap();
    }

    public void setContext(final SyncState context)
    {
        this.context = context;
    }

    public SyncState getContext()
    {
        return context;
    }

    public void sendAsync(final SyncCursor cursor, final ResponseCallback callback)
    {
        // The request is recorded before it is sent, so a reply that arrives at once still finds
        // its callback.
        cursor.setRevision(callback.getRequestId());
        this.track(null, callback);
        owner.getConnection().send(cursor);
    }

    public void sendTracked(final SyncController controller, final ResponseCallback callback)
    {
        controller.setRevision(callback.getRequestId());
        // The shared context is applied before tracking and sending, so the controller goes out
        // with the current sync state. sendOnly does the same but registers nothing, so no answer
        // to it is routed.
        controller.apply(context);
        track(controller, callback);
        owner.getConnection().send(controller);
    }

    public void sendOnly(final SyncController controller)
    {
        controller.apply(context);
        owner.getConnection().send(controller);
    }

    public void onFailure(final SyncCursor cursor, final Throwable cause)
    {
        // A failure for an untracked or already answered revision is ignored.
        final ResponseCallback callback = removeCallback(cursor.getRevision());
        if(callback == null)
        {
            return;
        }

        callback.onError(new Exception(cause));
    }

    public void onResponse(final SyncResponse response)
    {
        final ResponseCallback callback = removeCallback(response.getRevision());
        if(callback == null)
        {
            return;
        }

        final String details = response.getDetails();
        // Consent check failures, and security faults while logged in, go to the login listener
        // with code 303 instead of the callback. The callback has already been removed, so it
        // never hears of this request.
        if("ConsentCheckFailed".equals(details))
        {
            // A failed consent check is reported as a login error
            getOwner().getLoginListener().onLoginError(303, 
                                                       response.getReason());
        }
        else if(SecurityErrorCodes.isSecurityFault(details) && getOwner().isLoggedIn() == true)
        {
            getOwner().getLoginListener().onLoginError(303, 
                                                       response.getReason());
        }
        else
        {
            callback.onFault(response);
        }
    }

    public void reset()
    {
        context.reset();
    }

    public void close()
    {
        // Pending callbacks are discarded without being notified.
        pending.clear();
    }

    protected void dispatchEvent(final SyncInfo syncInfo)
    {
        final ResponseCallback callback = removeCallback(syncInfo.getRevision());
        if(callback == null)
        {
            return;
        }

        callback.onResult(syncInfo);
    }

    protected void handleNotice(final SyncChange event)
    {
        // Notices only update the shared context and reach no callback; timed updates do both.
        context.copyInto(event.getSyncState());
    }

    protected void handleTimed(final SyncChange update)
    {
        context.copyInto(update.getSyncState());
        dispatchEvent(update);
    }

    public ImSession getOwner()
    {
        return owner;
    }

    /**
     * Track a SyncController so that its response can be dispatched to the registered callback.
     * A callback already registered for the same request id is cancelled.
     * @param controller The tracked SyncController
     * @param callback The associated callback that will receive the response when dispatchEvent is called.
     */
    protected void track(final SyncController controller, final ResponseCallback callback)
    {
        // For example, tracking two callbacks with request id 7 leaves the second in the map and
        // calls onError with "Cancelled" on the first.
        final Pair previous = (Pair) pending.put(new Integer(callback.getRequestId()), new Pair(controller, callback));
        if(previous != null)
        {
            ((ResponseCallback) previous.getSecond()).onError(new Exception("Cancelled"));
        }
    }

    protected ResponseCallback removeCallback(final int revision)
    {
        final Pair pair = (Pair) pending.remove(new Integer(revision));
        return pair != null ? (ResponseCallback) pair.getSecond() : null;
    }

    protected SyncController getTracked(final int revision)
    {
        // Unlike removeCallback, this only reads the entry and leaves it in place.
        final Pair pair = (Pair) pending.get(new Integer(revision));
        return pair != null ? (SyncController) pair.getFirst() : null;
    }
}
