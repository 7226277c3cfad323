package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.STBLUser;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.BuddyList;
import net.rim.protocol.im.service.sametime.imlisteners.ResolveUserListener;

/**
 * Adapts the Sametime buddy list service to the BuddyList interface. Only PrivateGroup entries are
 * exposed as groups. Every change is made on the cached BL and then the whole list is sent back
 * with setBuddyList.
 */
public class BuddyListImpl implements BuddyList, BLServiceListener
{
    protected SessionLogin sessionLogin;

    protected BL buddyList;

    protected BLService buddyListService;

    protected Vector<String> nonBuddies;

    private Object serviceLock = new Object();

    private Object blLock = new Object();

    private Hashtable<String, STObject> buddies;

    public BuddyListImpl(SessionLogin sessionLogin, BLService blService)
    {
        this.sessionLogin = sessionLogin;
        this.buddyListService = blService;
        nonBuddies = new Vector<String>();
        buddies = new Hashtable<String, STObject>();
    }

    /**
     * Get all the groups in the user's buddy list.
     * 
     * @return A Vector of <code>GroupBase</code> Objects
     */
    public Vector<GroupBase> getGroups()
    {
        // Holds only PrivateGroup entries. It is empty when the list cannot be loaded.
        Vector<GroupBase> buddyGroups = new Vector<GroupBase>();
        getBuddyList();
        if (buddyList != null)
        {
            Vector<BLGroup> vGroups = buddyList.getblGroups();
            for (int i = 0; i < vGroups.size(); i++)
            {
                BLGroup blGroup = vGroups.get(i);
                if (blGroup instanceof PrivateGroup)
                {
                    buddyGroups.add(new GroupImpl(sessionLogin, blGroup
                            .getBLId(), blGroup.getName()));
                }
            }
        }

        return buddyGroups;
    }

    /**
     * Add a new group to the buddy list for this user.
     * 
     * @param groupName the group name reference to add.
     * @return a handle to the <code>IMService</code> error codes if necessary
     */
    public int addGroup(String groupName)
    {
        getBuddyList();
        if (buddyList == null)
        {
            return 100;
        }

        Vector vGroups = buddyList.getblGroups();
        for (int i = 0; i < vGroups.size(); i++)
        {
            BLGroup blGroup = (BLGroup) vGroups.get(i);
            if (blGroup == null)
            {
                continue;
            }
            // A duplicate is any private group whose id or name equals groupName.
            if ((blGroup instanceof PrivateGroup)
                    && (blGroup.getBLId().equals(groupName) || blGroup
                            .getName().equals(groupName)))
            {
                return 122;
            }
        }

        // The new group uses groupName as its id and its name.
        PrivateGroup newGroup = new PrivateGroup(groupName, groupName,
                groupName, true, new Vector<BLUser>());
        if (newGroup != null)
        {
            buddyList.addGroup(newGroup);
            buddyListService.setBuddyList(buddyList);
        }
        else
        {
            return 100;
        }

        return 0;
    }

    /**
     * Delete an existing group from the buddy list for this user
     * 
     * @param groupName the group name reference to delete.
     * @return a handle to the ST error codes if necessary
     */
    public int removeGroup(String groupName)
    {
        getBuddyList();
        if (buddyList == null)
        {
            return 100;
        }

        PrivateGroup group = getPrivateGroup(groupName, false);
        if (group == null)
        {
            return 121;
        }

        buddyList.removeGroup(group);
        buddyListService.setBuddyList(buddyList);

        return 0;
    }

    /**
     * Rename an existing group for this user.
     * 
     * @param groupName the old group name reference.
     * @param newName the new group name to set.
     * @return a handle to the <code>IMService</code> error codes if necessary
     */
    public int renameGroup(String groupName, String newName)
    {
        getBuddyList();
        if (buddyList == null)
        {
            return 100;
        }

        PrivateGroup group = getPrivateGroup(groupName, false);
        if (group == null)
        {
            return 121;
        }

        // The group is replaced rather than edited. The new group takes newName as its id too, so
        // the old id no longer finds it. Its members carry over.
        Vector users = group.getUsersInGroup();
        PrivateGroup newGroup = new PrivateGroup(newName, newName, newName,
                false, users);
        buddyList.removeGroup(group);
        buddyList.addGroup(newGroup);
        buddyListService.setBuddyList(buddyList);

        return 0;
    }

    /**
     * Rename an existing contact for this user.
     * 
     * @param userID the user whose name is to be changed.
     * @param nickName the new display name.
     * @return a handle to the <code>IMService</code> error codes if necessary
     */
    public int updateContact(String userID, String nickName)
    {
        getBuddyList();
        if (buddyList == null)
        {
            return 100;
        }

        STObject stObj = resolve(userID);

        if (!(stObj instanceof STUser))
        {
            return 110;
        }

        Vector vGroups = buddyList.getblGroups();
        for (int i = 0; i < vGroups.size(); i++)
        {
            BLGroup blGroup = (BLGroup) vGroups.elementAt(i);
            if (blGroup instanceof PrivateGroup)
            {
                PrivateGroup desiredGroup = (PrivateGroup) blGroup;
                Vector contacts = desiredGroup.getUsersInGroup();
                for (int j = 0; j < contacts.size(); j++)
                {
                    BLUser blUser = (BLUser) contacts.elementAt(j);
                    // Sets the nickname on the first matching entry across private groups only.
                    // Returns 100 when no group holds the user.
                    if (blUser.getId().equals(stObj.getId()))
                    {
                        blUser.setNickName(nickName);
                        desiredGroup.addUser(blUser);
                        buddyList.addGroup(desiredGroup);
                        buddyListService.setBuddyList(buddyList);
                        return 0;
                    }
                }
            }
        }
        return 100;
    }

    /**
     * Delete an existing user from the buddy list for this user. The user will
     * be removed from the first private group that contains it.
     * 
     * @param userID the user reference to delete.
     * @return a handle to the <code>IMService</code> error codes if necessary
     */
    public int removeContact(String userID)
    {
        getBuddyList();
        if (buddyList == null)
        {
            return 100;
        }

        STObject stObj = resolve(userID);

        if (!(stObj instanceof STUser))
        {
            return 110;
        }

        // The cache entry is dropped before the search, so it is gone even when no group holds the
        // user and 100 is returned.
        if (buddies != null)
        {
            buddies.remove(userID);
        }

        Vector vGroups = buddyList.getblGroups();
        for (int i = 0; i < vGroups.size(); i++)
        {
            BLGroup blGroup = (BLGroup) vGroups.elementAt(i);
            if (blGroup instanceof PrivateGroup)
            {
                PrivateGroup desiredGroup = (PrivateGroup) blGroup;
                Vector contacts = desiredGroup.getUsersInGroup();
                for (int j = 0; j < contacts.size(); j++)
                {
                    BLUser blUser = (BLUser) contacts.elementAt(j);
                    // Only the first private group holding the user is changed. The search stops
                    // at the first match.
                    if (blUser.getId().equals(stObj.getId()))
                    {
                        desiredGroup.removeUser(blUser);
                        buddyList.addGroup(desiredGroup);
                        buddyListService.setBuddyList(buddyList);
                        return 0;
                    }
                }
            }
        }
        return 100;
    }

    /**
     * Delete an existing user from the given group of the buddy list for this
     * user. Without a group the user is removed as by
     * <code>removeContact(String)</code>.
     * 
     * @param groupId the group reference to delete from.
     * @param userId the user reference to delete.
     * @return a handle to the <code>IMService<code> error codes if necessary
     */
    public int removeContact(String groupId, String userId)
    {
        // A null group means the group is not known: the user is taken from the first private
        // group that holds it.
        if (groupId == null)
        {
            return removeContact(userId);
        }

        getBuddyList();
        if (buddyList == null)
        {
            return 100;
        }

        STObject stObj = resolve(userId);
        if (!(stObj instanceof STUser))
        {
            return 110;
        }

        if (buddies != null)
        {
            buddies.remove(userId);
        }

        Vector vGroups = buddyList.getblGroups();
        for (int i = 0; i < vGroups.size(); i++)
        {
            BLGroup blGroup = (BLGroup) vGroups.elementAt(i);
            if (blGroup instanceof PrivateGroup)
            {
                PrivateGroup desiredGroup = (PrivateGroup) blGroup;
                if (desiredGroup == null || !desiredGroup.getBLId().equals(groupId))
                {
                    continue;
                }
                Vector contacts = desiredGroup.getUsersInGroup();
                for (int j = 0; j < contacts.size(); j++)
                {
                    BLUser blUser = (BLUser) contacts.elementAt(j);
                    if (blUser.getId().equals(stObj.getId()))
                    {
                        desiredGroup.removeUser(blUser);
                        buddyList.addGroup(desiredGroup);
                        buddyListService.setBuddyList(buddyList);
                        return 0;
                    }
                }
            }
        }
        return 100;
    }

    /**
     * Add a user to a group of the buddy list for this user. The group is
     * created if it does not exist.
     * 
     * @param groupId the group reference to add to.
     * @param userId the user reference to add.
     * @return a <code>ContactBase</code> object, or null on failure.
     */
    public ContactBase addContact(String groupId, String userId)
    {
        // Groups are matched here by id only. When none matches, getPrivateGroup also tries the
        // name, creates the group if still missing, and loads the list if needed. Returns null if
        // the user does not resolve to an STUser or no list is available.
        ContactImpl sametimeContact = null;
        
        STObject stObj = resolve(userId);
        if (!(stObj instanceof STUser))
        {
            return null;
        }
        STUser stUser = (STUser) stObj;
        STBLUser blUser = new STBLUser(stUser.getId(), stUser.getName(), stUser
                .getDesc(), stUser.getNickName());

        if (buddyList != null)
        {
            Vector vGroups = buddyList.getblGroups();
            for (int i = 0; i < vGroups.size(); i++)
            {
                BLGroup blGroup = (BLGroup) vGroups.elementAt(i);
                if (blGroup instanceof PrivateGroup)
                {
                    PrivateGroup desiredGroup = (PrivateGroup) blGroup;
                    if (desiredGroup.getBLId().equals(groupId))
                    {
                        desiredGroup.addUser(blUser);
                        buddyList.addGroup(desiredGroup);
                        buddyListService.setBuddyList(buddyList);

                        return new ContactImpl(stUser.getId().getId(),
                                sessionLogin.getAwarenessService(), stUser,
                                sessionLogin.getServerListener());
                    }
                }
            }
        }
        PrivateGroup newGroup = getPrivateGroup(groupId, true);
        if (buddyList != null && newGroup != null)
        {
            newGroup.addUser(blUser);
            buddyList.addGroup(newGroup);
            buddyListService.setBuddyList(buddyList);

            return new ContactImpl(stUser.getId().getId(), sessionLogin
                    .getAwarenessService(), stUser, sessionLogin
                    .getServerListener());
        }

        return sametimeContact;
    }

    /**
     * Provides a unified convenience object which encapsulates details specific
     * to an IM protocol but which allow for representation of a contact's
     * non-buddycontact data to the rim MDS user as if it were a contact in
     * their own contact list.
     * 
     * @param user the user to take unified buddy list details from.
     * @return a <code>ContactImpl</code> handle.
     */
    public synchronized ContactImpl createNonBuddyContact(STUser user)
    {
        return new ContactImpl(user.getId().getId(), sessionLogin
                .getAwarenessService(), user, sessionLogin.getServerListener());
    }

    /**
     * To support the ContactBase and unified buddy list operations, checks for
     * presence of the nonbuddy contact already in the server's nonbuddy list.
     * An unknown contact is added to the list.
     * 
     * @param contact the user reference to look for.
     * @return 0 if the contact was already known, 100 otherwise.
     */
    public int hasContact(String contact)
    {
        if (nonBuddies.contains(contact))
        {
            return 0;
        }
        else
        {
            nonBuddies.addElement(contact);
            return 100;
        }

    }

    /**
     * Move a contact into a group of the buddy list for this user. The group
     * is created if it does not exist.
     * 
     * @param sourceGroupId the group reference to remove from.
     * @param targetGroupId the group reference to add to.
     * @param userId the user reference to move.
     * @return a <code>ContactBase</code> object.
     */
    public ContactBase moveContact(String sourceGroupId, String targetGroupId,
            String userId)
    {
        ContactImpl sametimeContact = null;
        // sourceGroupId names the group the user is taken from.
        boolean contactRemoved = false, contactAdded = false, contactMoved = false;

        getBuddyList();

        STObject stObj = resolve(userId);
        if (!(stObj instanceof STUser)) 
        {
            return null;
        }

        STUser stUser = (STUser) stObj;
        STBLUser blUser = new STBLUser(stUser.getId(), stUser.getName(), stUser
                .getDesc(), stUser.getNickName());

        if (buddyList != null)
        {
            Vector vGroups = buddyList.getblGroups();
            for (int i = 0; i < vGroups.size(); i++)
            {
                BLGroup blGroup = (BLGroup) vGroups.get(i);
                if (blGroup instanceof PrivateGroup)
                {
                    PrivateGroup desiredGroup = (PrivateGroup) blGroup;
                    if (desiredGroup.getBLId().equals(sourceGroupId))
                    {
                        desiredGroup.removeUser(blUser);
                        buddyList.addGroup(desiredGroup);
                        buddyListService.setBuddyList(buddyList);
                        contactRemoved = true;
                    }

                    if (desiredGroup.getBLId().equals(targetGroupId))
                    {
                        desiredGroup.addUser(blUser);
                        buddyList.addGroup(desiredGroup);
                        buddyListService.setBuddyList(buddyList);
                        contactAdded = true;
                    }

                    if (contactRemoved && contactAdded)
                    {
                        contactMoved = true;
                        break;
                    }
                }
            }
        }

        // If the loop did not set both flags, the target is looked up by id or name (and created
        // if missing), and the user is added there.
        if (contactMoved == false)
        {
            PrivateGroup newGroup = getPrivateGroup(targetGroupId, true);
            if (buddyList != null && newGroup != null)
            {
                newGroup.addUser(blUser);
                buddyList.addGroup(newGroup);
                buddyListService.setBuddyList(buddyList);
                contactMoved = true;
            }
        }

        if (contactMoved)
        {
            sametimeContact = new ContactImpl(stUser.getId().getId(),
                    sessionLogin.getAwarenessService(), stUser, sessionLogin
                            .getServerListener());
        }

        return sametimeContact;
    }

    /**
     * Looks up a group by id or name, optionally creating it when missing.
     */
    public PrivateGroup getPrivateGroup(String groupName, boolean isAlert)
    {
        PrivateGroup desiredGroup = null;

        getBuddyList();

        if (buddyList == null)
        {
            return desiredGroup;
        }

        Vector eligibleGroups = buddyList.getblGroups();

        for (int i = 0; i < eligibleGroups.size(); i++)
        {
            BLGroup blGroup = (BLGroup) eligibleGroups.get(i);
            if (blGroup.getBLId().equals(groupName))
            {
                return (PrivateGroup) blGroup;
            }
            else if (blGroup.getName().equals(groupName))
            {
                if (blGroup instanceof PrivateGroup)
                {
                    return (PrivateGroup) blGroup;
                }
            }
        }

        if (buddyList != null && isAlert)
        {
            PrivateGroup newGroup = new PrivateGroup(groupName, groupName,
                    groupName, true, new Vector());
            buddyList.addGroup(newGroup);
            buddyListService.setBuddyList(buddyList);
            desiredGroup = newGroup;
        }

        return desiredGroup;
    }

    /**
     * Clears only the non-buddy ids. Cached resolve results are kept.
     */
    public synchronized void clear()
    {
        nonBuddies.clear();
    }

    /**
     * A successful lookup is cached in buddies by the given id. A null result is not cached, so it
     * is retried on the next call. The session's own login id or id returns the session user
     * without a lookup.
     */
    public synchronized STObject resolve(String sID)
    {
        if (buddies != null && buddies.containsKey(sID))
        {
            return (STObject) buddies.get(sID);
        }
        else if (sID.equals(sessionLogin.loginId)
                || sID.equals(sessionLogin.getid()))
        {
            return sessionLogin.getSTUser();
        }
        ResolveUserListener userLookup = new ResolveUserListener(
                sessionLogin.getLookupService());
        STObject stObj;
        stObj = userLookup.resolve(sID);
        if (stObj != null)
        {
            buddies.put(sID, stObj);
        }
        return stObj;
    }

    public ContactBase[] getContacts(String groupId)
    {
        ContactBase[] groupContacts = null;
        PrivateGroup blGroup = getPrivateGroup(groupId, false);
        if (blGroup != null)
        {
            Vector vUsers = blGroup.getUsersInGroup();
            groupContacts = new ContactBase[vUsers.size()];
            for (int i = 0; i < vUsers.size(); i++)
            {
                STUser user = (STUser) vUsers.elementAt(i);
                groupContacts[i] = new ContactImpl(user.getId().getId(),
                        sessionLogin.getAwarenessService(), user, sessionLogin
                                .getServerListener());
            }
        }
        else
        {
            // A missing group yields an empty array, never null.
            groupContacts = new ContactBase[0];
        }
        return groupContacts;
    }

    public GroupBase createGroup(String groupName)
    {
        GroupImpl sametimeGroup = null;

        getBuddyList();

        // A null name becomes "New Group". An existing group with that id or name is reused rather
        // than duplicated.
        if (groupName == null)
        {
            // generate some name
            groupName = "New Group";
        }
        if (buddyList != null)
        {
            PrivateGroup newGroup = getPrivateGroup(groupName, true);

            if (buddyList != null && newGroup == null)
            {
                newGroup = new PrivateGroup(groupName, groupName, groupName,
                        true, new Vector());
                buddyList.addGroup(newGroup);
                buddyListService.setBuddyList(buddyList);
                sametimeGroup = new GroupImpl(sessionLogin, newGroup
                        .getBLId(), newGroup.getName());
            }
            else
            {
                sametimeGroup = new GroupImpl(sessionLogin, newGroup
                        .getBLId(), newGroup.getName());
            }
        }

        // Null when the buddy list could not be loaded.
        return sametimeGroup;
    }

    /**
     * Retrieves the buddylist from the server. The thread first waits for
     * <code>serviceAvailable</code>, then until it is signaled by
     * <code>blRetrieveSucceeded</code> about the outcome of the <code>
     * BLService.getBuddyList</code>method; each wait ends at the timeout.
     */
    protected void getBuddyList()
    {
        // The list is fetched only once: after a successful retrieve buddyList stays set and later
        // calls return at once.
        if (buddyList == null && buddyListService != null)
        {
            // The listener is registered only for the length of the fetch and removed at the end.
            // Callbacks that arrive outside this window wake nobody.
            buddyListService.addBLServiceListener(this);

            synchronized (serviceLock)
            {
                try
                {
                    // Each wait is bounded by WAIT_TIMEOUT. On timeout or interrupt the code
                    // carries on as if notified. If no retrieve succeeds, buddyList stays null and
                    // callers return 100, null or an empty result.
                    serviceLock.wait(SametimeService.WAIT_TIMEOUT);
                }
                catch (InterruptedException ie)
                {
                }
            }

            // The request is sent only after the service wait, and the reply is awaited on blLock,
            // which blRetrieveSucceeded notifies.
            buddyListService.getBuddyList();
            synchronized (blLock)
            {
                try
                {
                    blLock.wait(SametimeService.WAIT_TIMEOUT);
                }
                catch (InterruptedException ie)
                {
                }
            }

            buddyListService.removeBLServiceListener(this);
        }
    }

    /**
     * Callback when BuddyList Retrieve fails.
     * 
     * @param e BLEvent depicting the retrieve failed
     */
    public void blRetrieveFailed(BLEvent e)
    {
        IMLogger.log(4, "BL RetrieveFailed: "
                + sessionLogin.getid());
    }

    /**
     * Callback when BuddyList retrieve is successful.
     * 
     * @param e BLEvent containing the buddylist from the server
     */
    public void blRetrieveSucceeded(BLEvent e)
    {
        // buddyList is assigned under blLock before notify, so the thread woken in getBuddyList
        // sees the new list.
        synchronized (blLock)
        {
            buddyList = e.getBL();
            // A null list from the server is replaced by an empty BL and pushed back, so buddyList
            // is never null after a successful retrieve.
            if (buddyList == null)
            {
                IMLogger.log(4,
                        "BL RetrieveSucceded; empty buddyList: "
                                + sessionLogin.getid());
                buddyList = new BL();
                buddyListService.setBuddyList(buddyList);
            }
            e.setConsumed(true);
            IMLogger.log(4, "BL RetrieveSucceded: "
                    + sessionLogin.getid());
            blLock.notify();
        }
    }

    /**
     * Callback when BuddyList set on server fails.
     * 
     * @param e BLEvent depicting the set failed
     */
    public void blSetFailed(BLEvent e)
    {
        IMLogger.log(4, "BL SetFailed: "
                + sessionLogin.getid());
    }

    /**
     * Callback when BuddyList set on server is successful.
     * 
     * @param e BLEvent depicting the set was successful
     */
    public void blSetSucceeded(BLEvent e)
    {
        synchronized (blLock)
        {
            IMLogger.log(4, "BL SetSucceeded: "
                    + sessionLogin.getid());
            blLock.notify();
        }
    }

    /**
     * Callback when BuddyList is updated.
     * 
     * @param e BLEvent depicting the list was successfully updated
     */
    public void blUpdated(BLEvent e)
    {
        synchronized (blLock)
        {
            IMLogger.log(4, "BL UpdateSucceeded: "
                    + sessionLogin.getid());
            blLock.notify();
        }
    }

    /**
     * Callback when service is Available. <code>getBuddyList</code> waits to
     * be notified before retrieving the buddy list.
     * 
     * @param e BLEvent depicting the service is available
     */
    public void serviceAvailable(BLEvent e)
    {
        synchronized (serviceLock)
        {
            IMLogger.log(4, "BL serviceAvailabled: "
                    + sessionLogin.getid());
            serviceLock.notify();
        }
    }

    /**
     * Callback when service is Unavailable.
     * 
     * @param e BLEvent depicting the service is not available
     */
    public void serviceUnavailable(BLEvent e)
    {
        IMLogger.log(4, "BL serviceUnavailable: "
                + sessionLogin.getid());
    }

    /**
     * Callback when overflowed.
     * 
     * @param e BLEvent depicting the the buddylist has overflowed
     */
    public synchronized void blOverflowed(BLEvent e)
    {
        IMLogger.log(4, "BL Overflowed: "
                + sessionLogin.getid());
    }

    /**
     * Detaches from the service and drops the resolve cache.
     */
    public synchronized void close()
    {
        buddyListService.removeBLServiceListener(this);
        if (buddies != null)
        {
            buddies.clear();
        }
        buddies = null;
    }
}
