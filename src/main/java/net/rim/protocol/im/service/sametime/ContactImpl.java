package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMServerListener;

/**
 * Contact wrapper on the Sametime API <code>STUser</code> object.
 */
public class ContactImpl extends SametimeUser implements StatusListener
{
    private AwarenessService awareness;

    private WatchList watchList;

    private String contactid;

    private STUser stUser;

    private Status currentStatus = null;

    private IMServerListener listener;

    /**
     * Creates a <code>ContactImpl</code> object.
     * 
     * @param contactid <code>Contact</code> identifier
     * @param awareness <code>AwarenessService</code> object
     * @param stUser <code>STUser</code> resolved object of the contact
     * @param blListener <code>IMServerListener</code> object
     */
    public ContactImpl(String contactid, AwarenessService awareness,
            STUser stUser, IMServerListener blListener)
    {
        this.contactid = contactid;
        this.awareness = awareness;
        this.stUser = stUser;
        // userId starts as contactid and is replaced by the STUser's id when a user is given.
        this.userId = this.contactid;
        if (this.stUser != null)
        {
            this.userId = this.stUser.getId().getId();
        }
        // Each contact gets its own watch list. Registering this object is what makes
        // userStatusChanged fire for the contact.
        watchList = this.awareness.createWatchList();
        watchList.addItem(stUser);
        watchList.addStatusListener(this);
        listener = blListener;
    }

    /**
     * Returns true if presence is known to be available.
     * 
     * @return true if presence is known to be available.
     */
    public boolean getAvailable()
    {
        // The first read builds the Status record. Because that always counts as a change, the
        // listener is notified on first access.
        if (null == currentStatus)
        {
            updateCurrentStatus();
        }
        return currentStatus.available;
    }

    /**
     * Returns true if presence is known to be mobile.
     * 
     * @return true if presence is known to be mobile.
     */
    public boolean getMobile()
    {
        if (null == currentStatus)
        {
            updateCurrentStatus();
        }
        return currentStatus.mobile;
    }

    /**
     * Returns the cached numeric index for the currently known icon.
     * 
     * @return the numeric index for the presence icon to be shown
     */
    public int getIconStatus()
    {
        if (null == currentStatus)
        {
            updateCurrentStatus();
        }
        return currentStatus.statusicon;
    }

    /**
     * Returns the cached string status message for the currently known
     * presence.
     * 
     * @return the protocol's cached status message
     */
    public String getMessage()
    {
        if (null == currentStatus)
        {
            updateCurrentStatus();
        }
        return currentStatus.message;
    }

    /**
     * Called when status has changed to update the MDS available flags and
     * the icon and status name presented to the user. If necessary, the
     * MDS service is notified of the status change.
     * 
     * @return true if an update was required; false otherwise
     */
    @Override
    public boolean updateCurrentStatus()
    {
        boolean changed = false;
        // A new record starts unavailable, not mobile, with icon 0 and an empty message.
        if (currentStatus == null)
        {
            currentStatus = new Status();
            changed = true;
        }
        STUserStatus status = getStatus();
        if (status != null)
        {

            // A null description keeps the previous message. A message change alone never sets
            // changed.
            if (status.getStatusDescription() != null)
            {
                currentStatus.message = status.getStatusDescription();
            }
            // Unlisted status types leave all flags as they were. For example, a move from type 32
            // to type 64 keeps available true, moves the icon from 1 to 4, and reports a change.
            switch (status.getStatusType())
            {
                // Types -32768 and 0 are handled the same way.
                case -32768:
                    if (currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 0)
                    {
                        changed = true;
                    }
                    if (currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = false;
                    currentStatus.mobile = false;
                    currentStatus.statusicon = 0;
                    break;
                case 0:
                    if (currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 0)
                    {
                        changed = true;
                    }
                    if (currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = false;
                    currentStatus.mobile = false;
                    currentStatus.statusicon = 0;
                    break;
                case 32:
                    if (!currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 1)
                    {
                        changed = true;
                    }
                    if (currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = true;
                    currentStatus.mobile = false;
                    currentStatus.statusicon = 1;
                    break;
                case 64:
                    if (!currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 4)
                    {
                        changed = true;
                    }
                    if (currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = true;
                    currentStatus.mobile = false;
                    currentStatus.statusicon = 4;
                    break;
                case 96:
                    if (!currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 2)
                    {
                        changed = true;
                    }
                    if (currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = true;
                    currentStatus.mobile = false;
                    currentStatus.statusicon = 2;
                    break;
                case 128:
                    if (!currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 3)
                    {
                        changed = true;
                    }
                    if (currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = true;
                    currentStatus.mobile = false;
                    currentStatus.statusicon = 3;
                    break;
                // 544 is the only type that sets mobile. It shares icon 1 with type 32.
                case 544:
                    if (!currentStatus.available)
                    {
                        changed = true;
                    }
                    if (currentStatus.statusicon != 1)
                    {
                        changed = true;
                    }
                    if (!currentStatus.mobile)
                    {
                        changed = true;
                    }
                    currentStatus.available = true;
                    currentStatus.statusicon = 1;
                    currentStatus.mobile = true;
                    break;
            }
        }
        IMLogger.log(4, IMLogger
                .getResource("ST_CUR_STATUS")
                + userId
                + IMLogger.getResource("ST_PRESENCE_5")
                        + currentStatus.available
                        + IMLogger.getResource("ST_PRESENCE_2")
                        + currentStatus.mobile
                        + IMLogger.getResource("ST_PRESENCE_3")
                        + currentStatus.statusicon
                        + IMLogger.getResource("ST_PRESENCE_4")
                        + currentStatus.message);
        if (changed)
        {
            // Listener exceptions are swallowed so that a failing listener cannot stop status
            // processing. The method still returns true.
            try
            {
                listener.onUpdatePresence(userId,
                        currentStatus.available, currentStatus.mobile,
                        currentStatus.statusicon, currentStatus.message);
            }
            catch (Exception e)
            {
            }
        }
        return changed;
    }

    /**
     * Gets the contact's current status from the awareness service.
     * 
     * @return <code>STUserStatus</code> object
     */
    private STUserStatus getStatus()
    {
        return awareness.findUserStatus(stUser);
    }

    /**
     * Gets the managed <code>STUser</code> object in the session.
     * 
     * @return wrapped <code>STUser</code> object of the contact
     */
    @Override
    public STUser getSTUser()
    {
        return stUser;
    }

    /**
     * Callback when contact's status changes.
     * 
     * @param evt the change event
     * @see com.lotus.sametime.awareness.StatusListener
     */
    public void userStatusChanged(StatusEvent evt)
    {
        IMLogger.log(4, IMLogger
                .getResource("ST_STATUS_CHANGED")
                + this.getid());
        updateCurrentStatus();
        // Consuming the event stops it from being passed on to other handlers.
        evt.setConsumed(true);
    }

    /**
     * Callback when a group has been cleared; nothing to do.
     * 
     * @param evt the clear event
     */
    public void groupCleared(StatusEvent evt)
    {
    }

    /**
     * Inner class to wrap MDS compatible status presence record.
     */
    class Status
    {
        /**
         * status flags, icon index and message
         */
        boolean available, mobile;

        int statusicon;

        boolean blocked;

        String message = "";
    }
}
