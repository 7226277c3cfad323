package net.rim.protocol.im.service.contacts;

import java.util.concurrent.TimeUnit;

import net.rim.protocol.im.service.PresenceInfo;
import net.rim.utility.executor.TimeSpan;

/**
 * PendingUpdate object that stores information about a presence
 * update that we're waiting for. We're grouped by contact in order to
 * minimize how many outgoing presence updates we must produce.
 */
final class PendingPresence
{
    /**
     * Determines whether the presence includes data which must be queued
     * instead of issued immediately.
     * @param info the presence to check.
     * @return true if it requires queueing, false if it should be fired immediately.
     */
    static final boolean hasClientInfo(final PresenceInfo info)
    {
        // Avatar type or avatar data marks presence for batching. A custom message alone does not.
        return info.getAvatarType() != null || info.getAvatarData() != null;
    }

    /**
     * Removes any client data from presence.
     * @param info presence source where client data will be removed.
     */
    static final void clearClientInfo(final PresenceInfo info)
    {
        // This changes the caller's object, so the presence forwarded afterwards carries no
        // avatar.
        info.setAvatarType(null);
        info.setAvatarData(null);
    }

    /**
     * Constructor.
     * @param contactID the contact id.
     */
    PendingPresence(final String contactID)
    {
        this.contactId = contactID;
    }

    /**
     * Checks the contact for a match.
     * @param contact Contact to check.
     * @return true on match, false otherwise.
     */
    final boolean matchesContact(final String contact)
    {
        // contactId is never null here, since queuePresence only creates entries for non-null ids.
        return contactId.equalsIgnoreCase(contact);
    }

    /**
     * Creates a new PresenceInfo from this pending object.
     * @return a freshly minted presence object using this
     * pending object's source data.
     */
    final PresenceInfo toPresence()
    {
        // clientId is returned as the avatar type, clientLabel as the avatar data, and displayName
        // as the custom message.
        final PresenceInfo info = new PresenceInfo();
        info.setContactId(contactId);
        info.setCustomMessage(displayName);
        info.setAvatarType(clientId);
        info.setAvatarData(clientLabel);

        return info;
    }

    /**
     * Updates the pending item from fresh data and resets its expiry time.
     * @param info the new presence information, or null.
     * @param timeout the time until the item expires.
     */
    final void update(final PresenceInfo info, final TimeSpan timeout)
    {
        // Expiry resets on every update: a 2 s timeout at 10000 ms gives 12000.
        expiryTime = System.currentTimeMillis() + timeout.convertTo(TimeUnit.MILLISECONDS);

        // Null fields leave stored values unchanged, so a message-only update keeps the previous
        // avatar.
        if(info != null)
        {
            if(info.getCustomMessage() != null)
            {
                displayName = info.getCustomMessage();
            }

            // A new avatar type replaces type and data together, even when the data is null. Data
            // alone replaces only the data.
            if(info.getAvatarType() != null)
            {
                clientId = info.getAvatarType();
                clientLabel = info.getAvatarData();
            }
            else if(info.getAvatarData() != null)
            {
                clientLabel = info.getAvatarData();
            }
        }
    }

    /**
     * Determines whether the object is still valid by comparing the
     * expiry time agains time.
     * @param time The time to check.
     * @return true if object is still valid, false otherwise.
     */
    final boolean isValidAt(final long time)
    {
        // The comparison is strict, so an entry counts as expired at exactly its expiry time.
        return expiryTime > time;
    }

    /**
     * Begins destruction of the object by purging contents and nulling references
     * so garbage collector can do its thing.
     */
    final void destroy()
    {
        // Called only after the entry has left the queue and its presence has been built.
        clientId = null;
        clientLabel = null;
        displayName = null;
    }

    private String displayName;
    private String clientLabel;
    private final String contactId;
    private Integer clientId;

    private long expiryTime;
}
