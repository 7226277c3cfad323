/*
 * Handles incoming contacts-service events for one session, passing sync changes and events to the
 * session machinery and relaying presence and display-name updates to the device listener.
 * Presence carrying avatar data is throttled per contact: the first update for a contact goes out
 * whole and opens a PendingPresence window. Later updates within that window have their avatar
 * fields held back and merged. A delayed executor task (PresenceFlushTask) calls flushPending to
 * send the merged data once the window expires. The window length is the session's avatar update
 * threshold; a value of zero or less turns throttling off.
 */
package net.rim.protocol.im.service.contacts;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ServiceSession;
import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.utility.executor.ChainableFuture;
import net.rim.utility.executor.ManagedExecutor;
import net.rim.utility.executor.TimeSpan;
import net.rim.shared.service.log.LogService;

/**
 * Service session for the contacts namespace.
 */
public class ContactsService extends ServiceSession implements ContactStore
{

    /**
     * Constructor.
     * @param session The session that owns the service.
     */
    public ContactsService(final ImSession session)
    {
        super(ContactsNamespace.getInstance(), session);

        // The threshold is read once here to choose the timer, but queuePresence rereads it on
        // every update; queued items are only flushed if a real timer was created here.
        final TimeSpan timeout = getOwner().getSessionConfig().getAvatarUpdateThreshold();
        // With a positive threshold the flush task is scheduled on the session executor with that
        // delay; otherwise the executor's no-op handle is used so later cancel and reschedule
        // calls need no null check.
        if(timeout.getValue() > 0)
        {
            final PresenceFlushTask task = new PresenceFlushTask(this);
            presenceTimer = session.getSessionRegistry().getExecutor().newTask(task);
            presenceTimer.setDelay(timeout);
        }
        else
        {
            presenceTimer = ManagedExecutor.NOOP_HANDLE;
        }
    }

    @Override
    public void close()
    {
        // The timer is cancelled and the queue then cleared, so held-back avatar data still queued
        // is discarded rather than sent.
        presenceTimer.cancel();

        pendingPresence.clear();
        super.close();
    }

    //Javadoc inherited
    @Override
    public void onContactUpdate(final ContactUpdate contact)
    {
        // The change goes to sync handling first; queuePresence may then strip avatar fields from
        // this contact's presence before forwarding it.
        handleNotice((SyncChange)contact);
        queuePresence(contact.getPresence());
        try
        {
            // The display name reaches the device only when the contact id is also present; a name
            // without an id is just logged at debug level. A CwaException from the listener drops
            // only this name update, not the presence already forwarded.
            if(contact.getDisplayName() != null
                    && contact.getContactId() != null)
            {
                // Listener: Provide updated display name to device
                //
                getOwner().getServerListener().updateContactName(0,
                        SessionConfig.defaultNullC,
                        contact.getContactId(),
                        contact.getDisplayName(),
                        getOwner().getMessageToken());
            }
            else
            {
                if(contact.getDisplayName() != null
                        && contact.getContactId() == null)
                {
                    if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
                    {
                        Logger2.log(LogService.LEVEL_DEBUG, "Server attempted to updated display name but did not set contactID");
                    }
                }
            }
        }
        catch (CwaException cex)
        {
            // Ignore the display name update.
            MspLogger.logIfEnabled(LogService.LEVEL_DEBUG, cex);
        }
    }

    //Javadoc inherited
    @Override
    public void onContactList(final ContactList list)
    {
        handleTimed((SyncChange)list);
    }

    //Javadoc inherited
    @Override
    public void onRoleMapUpdate(final RoleMapUpdate update)
    {
        handleTimed((SyncChange)update);
    }

    //Javadoc inherited
    @Override
    public void onStringEntry(final ContactDeleteResult list)
    {
        handleTimed((SyncChange)list);
    }

    //Javadoc inherited
    @Override
    public void onContactDetails(final ContactUpdateResult contact)
    {
        handleTimed((SyncChange)contact);
    }

    //Javadoc inherited
    @Override
    public void onContactResponse(final RoleMapNotification contact)
    {
        dispatchEvent(contact);
    }

    //Javadoc inherited
    @Override
    public void onUserTile(final UserTileSource source)
    {
        dispatchEvent(source);
    }

    /**
     * Flushes all expired pending items and reschedules the timer while items remain.
     */
    public void flushPending()
    {
        long now;
        PendingPresence pending;
        PresenceInfo presence;
        // An empty queue returns before reading the clock and leaves the timer idle until
        // queuePresence adds an item.
        if(pendingPresence.size() == 0)
        {
            return;
        }

        now = System.currentTimeMillis();

        final Iterator list = pendingPresence.iterator();
        while(list.hasNext())
        {
            pending = (PendingPresence)list.next();
            // An item stays while its expiry is later than now, and one expiring exactly at now is
            // flushed. Example: with a 5000 ms threshold and the last update at t=1000, expiry is
            // 6000, so a flush at 6000 sends it and one at 5999 keeps it.
            if(pending.isValidAt(now))
            {
                continue;
            }

            // The item is removed before forwarding, so it leaves the queue even when the send is
            // skipped or fails; destroy then nulls its strings.
            list.remove();
            presence = pending.toPresence();
            forwardPresence(presence);
            pending.destroy();
        }


        // The timer is rescheduled only while unexpired items remain, so an emptied queue leaves
        // it idle.
        if(pendingPresence.size() > 0)
        {
            presenceTimer.reschedule();
        }
    }

    /**
     * Queues any pending presence events that may require updating further
     * down the pipe.
     *
     * @param info the presence information.
     */
    private final void queuePresence(final PresenceInfo info)
    {
        PendingPresence pending;
        if(info == null)
        {
            return;
        }


        final String contactId = info.getContactId();
        final TimeSpan timeout = getOwner().getSessionConfig().getAvatarUpdateThreshold();
        // Only presence with a contact id and an avatar type or avatar data is throttled. Anything
        // else, or any presence when the threshold is not positive, is forwarded unchanged.
        if(timeout.getValue() > 0 && contactId != null && PendingPresence.hasClientInfo(info))
        {
            pending = null;
            if(pendingPresence.size() > 0)
            {
                // Contact ids match case-insensitively, so "Bob" and "bob" share one pending item;
                // the search is linear over the queue.
                final Iterator list = pendingPresence.iterator();
                while(list.hasNext())
                {
                    pending = (PendingPresence)list.next();
                    if(pending.matchesContact(contactId))
                    {
                        break;
                    }

                    pending = null;
                }
            }

            if(pending == null)
            {
                // A new item records only its expiry, not this presence, because this first update
                // is forwarded in full below.
                pending = new PendingPresence(contactId);
                pending.update(null, timeout);
                pendingPresence.add(pending);

            }
            else
            {
                // A repeat within the window pushes the expiry out by the full threshold and moves
                // the avatar fields into the pending item. The device therefore gets the rest of
                // this presence now and the avatar data at flush time.
                pending.update(info, timeout);
                PendingPresence.clearClientInfo(info);
            }

            // We've added to list, reschedule.
            if(pendingPresence.size() == 1)
            {
                // The timer is rescheduled only when the queue holds exactly one item: either it
                // was empty before this add, or its only item was just refreshed.
                presenceTimer.reschedule();
            }
        }

        forwardPresence(info);
        return;
    }

    /**
     * Routes the PresenceInfo through the listener to the device.
     * @param presence the presence to send.
     */
    private final void forwardPresence(final PresenceInfo presence)
    {
        // Nothing is sent for a null or empty presence, or when the session is not logged in; send
        // failures are logged against the device and swallowed.
        if(presence == null || !presence.hasData() || !getOwner().isLoggedIn())
        {
            return;
        }
        try
        {
            getOwner().getServerListener().onServiceUpdated(presence);
        }
        catch(CwaException cex)
        {
            Logger2.logDevice(getOwner().getDeviceIdentificationString(), "Failed to send presence to device", cex.getMessage());
            Logger2.logIfEnabled(LogService.LEVEL_TRACE, cex);
        }
    }

    /**
     * Holds per-contact held-back avatar updates. Both queuePresence and flushPending, which runs
     * from the executor task, walk and modify it, so it is a concurrent queue whose iterators
     * support remove.
     */
    private final Queue pendingPresence;
    private final ChainableFuture presenceTimer;


    {
        // The instance initializer runs before the constructor body, so the queue exists before
        // the timer is set up.
        pendingPresence = new ConcurrentLinkedQueue();
    }
}
